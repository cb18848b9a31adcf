/*
 * Gives JavaScript native helpers for app updates: reading the installed version, downloading into
 * the app cache through NewDownloadManager, and checking progress. It also locates, cancels and
 * removes downloads, starts the install service for an APK and AES-decrypts a string. Downloads
 * are tracked in a map keyed by download key, so download and cancel must use the same key.
 * Methods taking a Promise answer through it; download reports only through its NewDownloadListen.
 */
package telneBex.newUpdate;

import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.alberix.paipanapp.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import newDownload.NewDownloadListen;
import newDownload.NewDownloadManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.InstallAPPService;

import util.EncryptUtil;
import util.Util;

public class NewUpdateModule extends ReactContextBaseJavaModule{
    private static String TAG = "NewUpdateApk";
    private ReactContext reactContext;
    /**
     * One manager per download key; an entry is created by the first download call for that key
     * and removed by cancel.
     */
    private Map<String,NewDownloadManager> mDownloadManager = new HashMap<>();

    public NewUpdateModule(ReactApplicationContext reactContext){
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    @Override
    public String getName() {
        return "NewUpdateModule";
    }

    @ReactMethod
    public void getVersion(Promise promise){
        JSONObject json = new JSONObject();
        try{
            json.put("versionCode",Util.getVersionCode(MainActivity.getMainActivity()));
            json.put("versionName",Util.getVersionName(MainActivity.getMainActivity()));
            // Resolves a JSON string holding versionCode and versionName, not a map, so the JS
            // side must parse it.
            promise.resolve(json.toString());
        }catch (Exception e){
            promise.reject("error",e.getMessage());
        }
    }

    @ReactMethod
    public void download(String json, String downloadKey,String fileName){
        // A new listener is made on every call, but a reused manager keeps the one from its first
        // call; this new one then serves only the JSON error below.
        NewDownloadListen listen = new NewDownloadListen(reactContext);
        try {
            JSONObject info = new JSONObject(json);
            if(info.has("urls")){
                JSONArray urls = (JSONArray) info.get("urls");
                // Repeated calls with the same key reuse the existing manager and its url list, so
                // urls in a later json are ignored.
                if(mDownloadManager.get(downloadKey) == null){
                    mDownloadManager.put(downloadKey,new NewDownloadManager(MainActivity.getMainActivity(),urls,downloadKey, listen));
                }
                mDownloadManager.get(downloadKey).startDownload(fileName);
            }else{
                // Without urls nothing is started and JS gets no event.
                Log.e(TAG,"this is no urls");
            }
        } catch (JSONException e) {
            listen.error(e,downloadKey);
            Log.e(TAG,e.getMessage());
        }
    }

    @ReactMethod
    public void alreadyDownload(String fileName,String json,Promise promise){
        try {
            File cacheDirectory = Util.getCacheDirectory(MainActivity.getMainActivity());
            // In-progress data lives in fileName plus ".file" inside the cache directory.
            File downloadFile = new File(cacheDirectory, fileName + ".file");
            JSONObject info = new JSONObject(json);

            if(downloadFile.exists()){
                // Renaming the file onto itself is the check here; if it fails the method answers
                // null, as if nothing were downloaded.
                boolean isDownload = downloadFile.renameTo(downloadFile);
                if(isDownload){
                    JSONArray urls = (JSONArray) info.get("urls");
                    JSONObject result = new JSONObject();
                    long mCurr = downloadFile.length();
                    // Resolves a JSON string such as {"mCurr":1024,"total":4096} for 1024 bytes
                    // received out of 4096.
                    long total = NewDownloadManager.getTotalLenght(urls,fileName);
                    result.put("mCurr",mCurr);
                    result.put("total",total);
                    promise.resolve(result.toString());
                }else{
                    promise.resolve(null);
                }
            }else{
                promise.resolve(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("error",e.getMessage());
        }
    }



    @ReactMethod
    public void findFilePath(String fileName,Promise promise){
        try {
            File cacheDirectory = Util.getCacheDirectory(MainActivity.getMainActivity());
            // Looks for the exact name, without the ".file" suffix used by alreadyDownload;
            // resolves the path when present, null otherwise.
            File downloadFile = new File(cacheDirectory, fileName);
            if(!downloadFile.exists()){
                promise.resolve(null);
                downloadFile.delete();
            }else{
                promise.resolve(downloadFile.getPath());
            }


        } catch (IOException  e) {
            e.printStackTrace();
            promise.reject("error",e.getMessage());
        }
    }
    @ReactMethod
    public void cancel(String fileName,Promise promise){
        try {
            // The argument is used as the download key; an unknown key still resolves null.
            if(mDownloadManager.get(fileName) != null){
                mDownloadManager.get(fileName).close();
                mDownloadManager.remove(fileName);
            }
            promise.resolve(null);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("error",e.getMessage());
        }
    }

    @ReactMethod
    public void installAPP(String apkPath,Promise promise){
        try {
            // Installation runs in InstallAPPService, which gets the path as the apkPath extra;
            // the promise resolves once the service is started, not when install finishes.
            Intent intent = new Intent(MainActivity.getMainActivity().getApplicationContext(), InstallAPPService.class);
            intent.putExtra("apkPath",apkPath);
            MainActivity.getMainActivity().startService(intent);
            promise.resolve(null);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("error",e.getMessage());
        }
    }


    @ReactMethod
    public void AESDecrypt(String data,String key,Promise promise){
        try {
            String aesDecrypt = EncryptUtil.AESDecrypt(data, key);
            promise.resolve(aesDecrypt);
        } catch (Exception e) {
            // Rejects with e.toString(), so the exception class is part of the message.
            promise.reject("error",e.toString());
        }
    }

    @ReactMethod
    public void removeFile(String fileName,Promise promise){
        try {
            File cacheDirectory = Util.getCacheDirectory(MainActivity.getMainActivity());
            File file = new File(cacheDirectory , fileName);
            // Resolves null when the file existed and was deleted, and the would-be path when it
            // did not exist.
            if(file.exists()){
                file.delete();
                promise.resolve(null);
            }else{
                promise.resolve(file.getPath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            promise.reject("error",e.getMessage());

        }
    }

}

/*
 * Exposes download control and cache-file queries to JavaScript as "NewDownloadModule". download
 * builds one NewDownloadManager per key on first use, keeps it in a map and restarts it on later
 * calls. cancel closes the manager and drops it, so the next download with that key starts a fresh
 * one. The file queries look in Util.getCacheDirectory: a partial download is checked as
 * "<uuid>.file", while findFilePath and removeFile use the bare uuid.
 */
package telneBex.download;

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

import util.EncryptUtil;
import util.Util;

public class NewDownloadModule extends ReactContextBaseJavaModule {
    private static String TAG = "NewDownload";
    /**
     * Maps each key to its manager; entries are removed only by cancel.
     */
    private Map<String, NewDownloadManager> mDownloadManager = new HashMap<>();
    private ReactContext reactContext;

    public NewDownloadModule(ReactApplicationContext reactContext) {
        super(reactContext);//必须保留
        this.reactContext = reactContext;
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    @Override
    public String getName() {
        return "NewDownloadModule";
    }

    @ReactMethod
    public void download(String list, String key, String savePath) {
        // A new listener is created on every call, but a reused manager keeps the listener it was
        // built with, so this one then only reports JSON errors.
        NewDownloadListen listen = new NewDownloadListen(reactContext);
        try {
            JSONObject json = new JSONObject(list);
            // list must be a JSON object such as {"urls":[...]}. Without "urls" the call only
            // logs, and JavaScript hears nothing.
            if (json.has("urls")) {
                JSONArray urlArray = (JSONArray) json.get("urls");
                // Later calls with the same key ignore their urls and just restart the existing
                // manager with the new savePath.
                if (mDownloadManager.get(key) == null) {
                    mDownloadManager.put(key, new NewDownloadManager(MainActivity.getMainActivity(), urlArray, key, listen));
                }
                mDownloadManager.get(key).startDownload(savePath);
            } else {
                Log.e(TAG, "this is no urls");
            }
        } catch (JSONException e) {
            listen.error(e, key);
            Log.e(TAG, e.getMessage());
        }
    }
    @ReactMethod
    public void alreadyDownload(String uuid, String list, Promise promise){
        try {
            File dir = Util.getCacheDirectory(MainActivity.getMainActivity());
            File file = new File(dir, uuid + ".file");
            JSONObject json = new JSONObject(list);
            if (file.exists() && file.renameTo(file)) {
                JSONArray urlArray = (JSONArray) json.get("urls");
                JSONObject result = new JSONObject();
                long mCurr = file.length();
                // The promise resolves with a JSON string. For example,
                // {"mCurr":1048576,"total":5242880} means 1 MiB of a 5 MiB download.
                long total = NewDownloadManager.getTotalLenght(urlArray, uuid);
                result.put("mCurr", mCurr);
                result.put("total", total);
                promise.resolve(result.toString());
            }else {
                // null means there is no partial file to report.
                promise.resolve(null);
            }
        }catch (Exception e){
            e.printStackTrace();
            promise.reject("error", e.getMessage());
        }
    }
    @ReactMethod
    public void findFilePath(String uuid, Promise promise){
        try {
            File dir = Util.getCacheDirectory(MainActivity.getMainActivity());
            // This looks up the bare uuid, not the "<uuid>.file" name that alreadyDownload checks.
            File file = new File(dir, uuid);
            if(!file.exists()){
                promise.resolve(null);
                file.delete();
            }else {
                promise.resolve(file.getPath());
            }
        }catch (IOException e){
            e.printStackTrace();
            promise.reject("error", e.getMessage());
        }
    }

    @ReactMethod
    public void cancel(String uuid, Promise promise) {
        try {
            // An unknown uuid still resolves null, so repeated cancels all succeed.
            if (mDownloadManager.get(uuid) != null) {
                mDownloadManager.get(uuid).close();
                mDownloadManager.remove(uuid);
            }
            promise.resolve(null);
        }catch (Exception e){
            e.printStackTrace();
            promise.reject("error", e.getMessage());
        }
    }


    @ReactMethod
    public void AESDecrypt(String inputString, String password, Promise promise) {
        try {
            promise.resolve(EncryptUtil.AESDecrypt(inputString, password));
        }catch (Exception e){
            // Any decrypt failure rejects with code "error" and the exception's toString text.
            promise.reject("error", e.toString());
        }
    }

    @ReactMethod
    public void removeFile(String uuid, Promise promise) {
        try {

            File dir = Util.getCacheDirectory(MainActivity.getMainActivity());
            File file = new File(dir, uuid);
            // Resolves null after deleting the file and resolves the path when no file was there;
            // the return value of delete is ignored.
            if(file.exists()){
                file.delete();
                promise.resolve(null);
            }else {
                promise.resolve(file.getPath());
            }
        }catch (IOException e){
            e.printStackTrace();
            promise.reject("error", e.getMessage());
        }
    }

}

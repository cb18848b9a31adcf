/*
 * Exposes device queries, an apk launch and the usable screen height to JavaScript as the native
 * module "ApkModule", mostly by delegating to util.Util. Each promise-based method resolves with
 * the computed result or rejects on any exception. sendPermissionEvent works in the other
 * direction: it pushes permission results to JavaScript through the static context that the
 * constructor saves. A module instance must therefore exist before sendPermissionEvent is called.
 */
package telneBex.apkUtil;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.alberix.paipanapp.MainActivity;

import util.Util;

public class ApkModule extends ReactContextBaseJavaModule{

    private static ReactContext reactContext;

    public ApkModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The field is static, so events always go through the context of the most recently
        // constructed instance.
        ApkModule.reactContext = reactContext;
    }


    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    @Override
    public String getName() {
        return "ApkModule";
    }

    @ReactMethod
    public void isAppInstalled(String packageName,Promise promise){
        try {
            promise.resolve(Util.isAppInstalled(packageName));
        }catch (Exception e){
            // On failure the promise is rejected with code "false" rather than resolved with
            // false.
            promise.reject("false");
        }
    }

    @ReactMethod
    public void openApk(String apkPath){
        try {
            // Exceptions are swallowed, and JavaScript gets no outcome either way.
            Util.openApk(apkPath);
        }catch (Exception e){

        }
    }

    @ReactMethod
    public void isNavigationBarExist(Promise promise){
        try {
            promise.resolve(Util.isNavigationBarExist());
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getFullHeight(Promise promise){
        try {
            Context context = MainActivity.getMainActivity().getApplicationContext();
            DisplayMetrics dm=new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getRealMetrics(dm);
            // Real metrics include the navigation bar area, and only the status bar is subtracted.
            // For example, 2340 px minus an 80 px status bar leaves 2260 px, which is then passed
            // to Util.px2dip.
            int heightPix = dm.heightPixels - Util.getStatusBarHeight(context);
            promise.resolve(Util.px2dip(context, heightPix));
        }catch (Exception e){
            promise.reject(e);
        }
    }

    public static void sendPermissionEvent(String[] permissions, int[] grantResults) {
        WritableMap writableMap = Arguments.createMap();
        // Each permission is paired with the result at the same index, and a repeated name keeps
        // its last result. Results go out as strings such as "0" (granted) or "-1" (denied).
        for(int i = 0; i<permissions.length;i++) {
            writableMap.putString(permissions[i], grantResults[i]+"");
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("requestPermission", writableMap);
    }

}

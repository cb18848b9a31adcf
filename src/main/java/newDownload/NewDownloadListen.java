/*
 * Turns a download's progress, completion and failure into React Native device events, each
 * carrying the download's key so the JavaScript can tell which download an event belongs to.
 */
package newDownload;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Sends a download's progress, completion and error to the JavaScript, each naming its key.
 */
public class NewDownloadListen {
    private final ReactContext reactContext;

    public NewDownloadListen(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    public void progress(String key, long current, long total) {
        WritableMap params = Arguments.createMap();
        params.putString("key", key);
        // WritableMap has no long setter, so the byte counts travel as decimal strings and the
        // JavaScript must parse them.
        params.putString("current", String.valueOf(current));
        params.putString("total", String.valueOf(total));
        sendEvent("newDownloadProgress", params);
    }

    public void complete(String key, String path) {
        WritableMap params = Arguments.createMap();
        params.putString("key", key);
        params.putString("path", path);
        sendEvent("newDownloadComplete", params);
    }

    public void error(Exception e, String key) {
        WritableMap params = Arguments.createMap();
        params.putString("key", key);
        // Only the exception's toString, its class name and message, reaches the JavaScript; the
        // stack trace stays behind.
        params.putString("error", e.toString());
        sendEvent("newDownloadError", params);
    }

    private void sendEvent(String eventName, WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
}

/*
 * Sends purchase outcomes from Java to the React Native JavaScript side as device events. Both
 * public methods build a map with a status and emit it under the same event name. The JS side
 * tells the cases apart by the status and by whether message or payInfo is present.
 */
package telneBex.googlePay;

import com.android.trivialdrivesample.util.Purchase;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * 发送监听信息到前端
 */
public class GooglePayListener {

    /**
     * Event name the JS side must subscribe to; both overloads emit under it.
     */
    private static final String PURCHASE_LISTENER = "googlePayListener";

    private ReactContext mReactContext;

    /**
     * 发送监听的消息给前端
     *
     * @param reactContext
     * @param eventName
     * @param params
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        // Emits through the RCTDeviceEventEmitter of the context given at construction.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * 构造方法
     *
     * @param reactContext
     */
    public GooglePayListener(ReactContext reactContext) {
        this.mReactContext = reactContext;
    }


    /**
     * 发送监听的消息给前端
     */
    public void sendPurchaseListener(int status, String message) {

        WritableMap params = Arguments.createMap();

        params.putInt("status", status);
        params.putString("message", message);

        sendEvent(this.mReactContext, PURCHASE_LISTENER, params);
    }

    /**
     * 发送监听的消息给前端
     */
    public void sendPurchaseListener(int status, Purchase payInfo) {
        WritableMap params = Arguments.createMap();

        params.putInt("status", status);
        // payInfo must be non-null, which GooglePay checks before calling; the raw purchase JSON
        // is sent as a string.
        params.putString("payInfo", payInfo.getOriginalJson());

        sendEvent(this.mReactContext, PURCHASE_LISTENER, params);
    }


}

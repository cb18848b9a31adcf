package SMSContent;

import com.alberix.paipanapp.MainActivity;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Hands a verification code read from an SMS to the JavaScript as the "smsCode" event.
 */
public class SMSListener {
    public void sendCode(String code) {
        ReactContext reactContext = MainActivity.mainApplication.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("smsCode", code);
    }
}

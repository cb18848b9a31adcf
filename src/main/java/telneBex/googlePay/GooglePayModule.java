/*
 * Exposes the Google Play purchase flow to JavaScript under the name GooglePayModule. Its one JS
 * method hands the call to the GooglePay singleton with this module's context, so results come
 * back as device events rather than a return value.
 */
package telneBex.googlePay;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * google支付
 */
public class GooglePayModule extends ReactContextBaseJavaModule {

    private ReactContext reactContext;


    /**
     * 构造方法
     *
     * @param reactContext
     */
    public GooglePayModule(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;
    }

    /**
     * JS端调用的方法
     */
    @ReactMethod
    public void pay(String base64EncodedPublicKey, String productId, String privateKey) {
        GooglePay.getInstance().startPurchase(base64EncodedPublicKey, productId, privateKey, reactContext);
    }



    @Override
    public boolean canOverrideExistingModule() {
        // Returning true lets this module replace an already registered module with the same name.
        return true;
    }

    @Override
    public String getName() {
        return "GooglePayModule";
    }
}

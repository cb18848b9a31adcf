/*
 * Exposes startSuccess to the JavaScript; calling it clears the pending flag that
 * StartCheck.checkJsStart set at launch, so the next launch sees this start as reported.
 */
package startCheck;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * The JavaScript calls startSuccess once its bundle has started.
 */
public class StartCheckModule extends ReactContextBaseJavaModule {
    public StartCheckModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // The name the JavaScript looks the module up by.
        return "StartCheckModule";
    }

    @ReactMethod
    public void startSuccess() {
        StartCheck.jsStarted(getReactApplicationContext());
    }
}

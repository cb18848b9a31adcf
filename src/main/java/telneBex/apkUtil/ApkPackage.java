/*
 * Registers one native module, an ApkModule built on the given React context, each time React
 * Native asks this package for its modules.
 */
package telneBex.apkUtil;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class ApkPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new ApkModule(reactContext));
    }
}

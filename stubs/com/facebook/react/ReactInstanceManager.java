// Stand-in for React Native's ReactInstanceManager. No JavaScript engine runs here: it creates the
// context, picks the bundle the host names (or the shipped asset), logs it and creates the modules.
package com.facebook.react;

import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
  public static final String TAG = "ReactNative";
  private final ReactApplicationContext mCurrentReactContext;

  ReactInstanceManager(ReactNativeHost host) {
    mCurrentReactContext = new ReactApplicationContext(host.getApplication());
    String bundle = host.getJSBundleFile();
    if (bundle == null) {
      bundle = "assets://index.android.bundle";
    }
    Log.i(TAG, "Loading JS bundle " + bundle);
    List<NativeModule> modules = new ArrayList<>();
    for (ReactPackage reactPackage : host.getPackages()) {
      modules.addAll(reactPackage.createNativeModules(mCurrentReactContext));
    }
    mCurrentReactContext.initializeWithModules(modules);
  }

  public ReactContext getCurrentReactContext() {
    return mCurrentReactContext;
  }
}

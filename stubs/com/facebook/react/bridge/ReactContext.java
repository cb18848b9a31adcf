// Stand-in for React Native's ReactContext. There is no JavaScript here: an event that a module
// emits to the JavaScript is written to logcat under the tag EVENT_TAG as "<name> <data>".
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
  public static final String EVENT_TAG = "ReactNativeJS";
  private final List<NativeModule> mNativeModules = new ArrayList<>();

  public ReactContext(Context base) {
    super(base);
  }

  public void initializeWithModules(List<NativeModule> modules) {
    mNativeModules.addAll(modules);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
    for (NativeModule module : mNativeModules) {
      if (moduleClass.isInstance(module)) {
        return moduleClass.cast(module);
      }
    }
    return null;
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    RCTDeviceEventEmitter emitter = (eventName, data) -> Log.i(EVENT_TAG, eventName + " " + data);
    return jsInterface.cast(emitter);
  }
}

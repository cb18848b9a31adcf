// Stand-in for React Native's ReactNativeHost: holds the one ReactInstanceManager until clear().
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
  private final Application mApplication;
  private ReactInstanceManager mReactInstanceManager;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  public synchronized ReactInstanceManager getReactInstanceManager() {
    if (mReactInstanceManager == null) {
      mReactInstanceManager = new ReactInstanceManager(this);
    }
    return mReactInstanceManager;
  }

  public synchronized void clear() {
    // Only drops the reference; the library's clear() also destroys the instance manager.
    mReactInstanceManager = null;
  }

  protected final Application getApplication() {
    return mApplication;
  }

  public abstract boolean getUseDeveloperSupport();

  protected abstract List<ReactPackage> getPackages();

  protected String getJSBundleFile() {
    return null;
  }

  protected String getJSMainModuleName() {
    return "index.android";
  }
}

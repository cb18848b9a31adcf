// Stand-in for React Native's ReactActivityDelegate: loads the app into a root view.
package com.facebook.react;

import android.app.Activity;

public class ReactActivityDelegate {
  private final Activity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(mActivity);
  }

  /**
   * Unlike the library's loadApp, this takes no app key and passes no launch options.
   */
  void loadApp() {
    ReactNativeHost host = ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    ReactRootView rootView = createRootView();
    rootView.startReactApplication(host.getReactInstanceManager(), mMainComponentName);
    mActivity.setContentView(rootView);
  }
}

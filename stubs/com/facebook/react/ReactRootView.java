// Stand-in for React Native's ReactRootView: the view the JavaScript app would render into.
package com.facebook.react;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
  public ReactRootView(Context context) {
    super(context);
  }

  public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
    Log.i(ReactInstanceManager.TAG, "Running application " + moduleName);
  }
}

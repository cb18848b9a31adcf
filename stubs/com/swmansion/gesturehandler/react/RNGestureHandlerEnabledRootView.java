// Stand-in for react-native-gesture-handler's root view: a plain ReactRootView, as the gesture
// handling itself is that library's native code.
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {
  public RNGestureHandlerEnabledRootView(Context context) {
    super(context);
  }
}

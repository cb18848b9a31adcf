// Stand-in for react-native-splashscreen's RCTSplashScreen: the splash over the loading React app
// is that library's native view, which is not part of this build, so it shows nothing.
package com.reactnativecomponent.splashscreen;

import android.app.Activity;

public class RCTSplashScreen {
  public static void openSplashScreen(Activity activity) {
  }
}

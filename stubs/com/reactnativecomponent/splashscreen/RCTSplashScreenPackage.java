// Stand-in for the React Native library react-native-splashscreen:
// its native code is not part of this build, so its package registers no module.
package com.reactnativecomponent.splashscreen;

import com.facebook.react.ReactPackage;

public class RCTSplashScreenPackage implements ReactPackage {
}

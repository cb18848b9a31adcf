// Stand-in for the React Native library react-native-exit-app:
// its native code is not part of this build, so its package registers no module.
package com.github.wumke.RNExitApp;

import com.facebook.react.ReactPackage;

public class RNExitAppPackage implements ReactPackage {
}

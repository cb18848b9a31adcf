// Stand-in for the React Native library react-native-background-timer:
// its native code is not part of this build, so its package registers no module.
package com.ocetnik.timer;

import com.facebook.react.ReactPackage;

public class BackgroundTimerPackage implements ReactPackage {
}

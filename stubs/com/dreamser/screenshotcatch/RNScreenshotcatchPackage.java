// Stand-in for the React Native library react-native-screenshotcatch:
// its native code is not part of this build, so its package registers no module.
package com.dreamser.screenshotcatch;

import com.facebook.react.ReactPackage;

public class RNScreenshotcatchPackage implements ReactPackage {
}

// Stand-in for the React Native library react-native-device-info:
// its native code is not part of this build, so its package registers no module.
package com.learnium.RNDeviceInfo;

import com.facebook.react.ReactPackage;

public class RNDeviceInfo implements ReactPackage {
}

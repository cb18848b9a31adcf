// Stand-in for the React Native library react-native-linear-gradient:
// its native code is not part of this build, so its package registers no module.
package com.BV.LinearGradient;

import com.facebook.react.ReactPackage;

public class LinearGradientPackage implements ReactPackage {
}

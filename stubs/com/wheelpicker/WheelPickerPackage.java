// Stand-in for the React Native library react-native-wheel-picker:
// its native code is not part of this build, so its package registers no module.
package com.wheelpicker;

import com.facebook.react.ReactPackage;

public class WheelPickerPackage implements ReactPackage {
}

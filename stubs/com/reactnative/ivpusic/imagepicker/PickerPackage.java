// Stand-in for the React Native library react-native-image-crop-picker:
// its native code is not part of this build, so its package registers no module.
package com.reactnative.ivpusic.imagepicker;

import com.facebook.react.ReactPackage;

public class PickerPackage implements ReactPackage {
}

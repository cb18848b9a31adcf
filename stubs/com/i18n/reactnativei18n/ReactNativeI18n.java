// Stand-in for the React Native library react-native-i18n:
// its native code is not part of this build, so its package registers no module.
package com.i18n.reactnativei18n;

import com.facebook.react.ReactPackage;

public class ReactNativeI18n implements ReactPackage {
}

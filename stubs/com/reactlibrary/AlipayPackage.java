// Stand-in for the React Native library react-native-alipay:
// its native code is not part of this build, so its package registers no module.
package com.reactlibrary;

import com.facebook.react.ReactPackage;

public class AlipayPackage implements ReactPackage {
}

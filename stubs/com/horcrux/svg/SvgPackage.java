// Stand-in for the React Native library react-native-svg:
// its native code is not part of this build, so its package registers no module.
package com.horcrux.svg;

import com.facebook.react.ReactPackage;

public class SvgPackage implements ReactPackage {
}

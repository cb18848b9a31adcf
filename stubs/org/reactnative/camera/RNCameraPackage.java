// Stand-in for the React Native library react-native-camera:
// its native code is not part of this build, so its package registers no module.
package org.reactnative.camera;

import com.facebook.react.ReactPackage;

public class RNCameraPackage implements ReactPackage {
}

// Stand-in for the React Native library react-native-sound:
// its native code is not part of this build, so its package registers no module.
package com.zmxv.RNSound;

import com.facebook.react.ReactPackage;

public class RNSoundPackage implements ReactPackage {
}

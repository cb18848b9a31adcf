// Stand-in for the React Native library react-native-shake-event:
// its native code is not part of this build, so its package registers no module.
package com.jadsonlourenco.RNShakeEvent;

import com.facebook.react.ReactPackage;

public class RNShakeEventPackage implements ReactPackage {
}

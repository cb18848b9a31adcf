// Stand-in for the React Native library react-native-view-shot:
// its native code is not part of this build, so its package registers no module.
package fr.greweb.reactnativeviewshot;

import com.facebook.react.ReactPackage;

public class RNViewShotPackage implements ReactPackage {
}

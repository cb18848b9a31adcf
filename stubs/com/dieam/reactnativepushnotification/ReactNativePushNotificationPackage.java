// Stand-in for the React Native library react-native-push-notification:
// its native code is not part of this build, so its package registers no module.
package com.dieam.reactnativepushnotification;

import com.facebook.react.ReactPackage;

public class ReactNativePushNotificationPackage implements ReactPackage {
}

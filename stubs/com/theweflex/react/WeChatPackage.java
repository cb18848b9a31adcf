// Stand-in for the React Native library react-native-wechat:
// its native code is not part of this build, so its package registers no module.
package com.theweflex.react;

import com.facebook.react.ReactPackage;

public class WeChatPackage implements ReactPackage {
}

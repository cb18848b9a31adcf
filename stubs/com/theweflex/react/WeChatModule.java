// Stand-in for react-native-wechat's WeChatModule, the WeChat sign-in and pay service, which is
// not rebuilt here: it logs the intent that WeChat's entry screens hand it.
package com.theweflex.react;

import android.content.Intent;
import android.util.Log;

public class WeChatModule {
  public static void handleIntent(Intent intent) {
    Log.i("WeChatModule", "handleIntent " + intent);
  }
}

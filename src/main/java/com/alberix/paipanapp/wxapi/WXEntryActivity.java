/*
 * Passes the intent that launched it to WeChatModule.handleIntent, then finishes at once, so no
 * screen of its own stays open.
 */
package com.alberix.paipanapp.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.theweflex.react.WeChatModule;

public class WXEntryActivity extends Activity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatModule.handleIntent(getIntent());
        finish();
    }
}

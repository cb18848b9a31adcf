package startCheck;

import android.content.Context;

import util.SharePreferenceUtils;

/**
 * Tells whether the JavaScript bundle of the last start reported that it started.
 */
public class StartCheck {
    private static final String JS_START_PENDING_KEY = "JS_START_PENDING_KEY";

    /**
     * False when the last start never reported; either way this start is marked as pending until
     * its bundle reports through StartCheckModule.
     */
    public static boolean checkJsStart(Context context) {
        boolean lastStarted = !SharePreferenceUtils.getBoolean(context, JS_START_PENDING_KEY, false);
        SharePreferenceUtils.putBoolean(context, JS_START_PENDING_KEY, true);
        return lastStarted;
    }

    public static void jsStarted(Context context) {
        SharePreferenceUtils.putBoolean(context, JS_START_PENDING_KEY, false);
    }
}

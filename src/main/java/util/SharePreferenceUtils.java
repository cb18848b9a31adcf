/*
 * Both methods open the same private file on each call, so a value that putBoolean stores is what
 * getBoolean reads.
 */
package util;

import android.content.Context;

/**
 * Reads and writes the app's settings in one shared preferences file.
 */
public class SharePreferenceUtils {
    private static final String FILE_NAME = "paipanapp";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background: the value reads back at once in this process,
        // but can be lost if the process dies first.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}

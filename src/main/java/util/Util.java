package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.core.app.ActivityCompat;

import com.alberix.paipanapp.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Device and app helpers for the native modules. The methods without a Context use the running
 * MainActivity.
 */
public class Util {
    /** A verification code: four to eight digits standing alone. */
    private static final Pattern DYNAMIC_PASSWORD = Pattern.compile("(?<![0-9])[0-9]{4,8}(?![0-9])");

    public static boolean checkSMSPermiss() {
        return ActivityCompat.checkSelfPermission(MainActivity.getMainActivity(), Manifest.permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    /** The first verification code in an SMS body, or null when it has none. */
    public static String getDynamicPassword(String body) {
        Matcher matcher = DYNAMIC_PASSWORD.matcher(body);
        return matcher.find() ? matcher.group() : null;
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            MainActivity.getMainActivity().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands the APK at apkPath to the system installer. */
    public static void openApk(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.getMainActivity().startActivity(intent);
    }

    /** True when the system's navigation bar takes part of the display. */
    public static boolean isNavigationBarExist() {
        Activity activity = MainActivity.getMainActivity();
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int px2dip(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The folder that downloads go to, made when it is missing. */
    public static File getCacheDirectory(Context context) throws IOException {
        File base = context.getExternalCacheDir();
        File dir = new File(base != null ? base : context.getCacheDir(), "download");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return dir;
    }
}

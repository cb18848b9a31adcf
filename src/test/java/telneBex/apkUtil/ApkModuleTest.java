/*
 * Calls ApkModule's methods on the module of a started MainActivity and checks the promise answers
 * and the intents it starts. The config fixes the screen at 360 by 640 dp at xhdpi, which is 720
 * by 1280 px, so getFullHeight has a known value.
 */
package telneBex.apkUtil;

import static com.alberix.paipanapp.TestSupport.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.alberix.paipanapp.MainActivity;
import com.alberix.paipanapp.TestSupport;
import com.alberix.paipanapp.TestSupport.Answer;
import com.alberix.paipanapp.TestSupport.LocalMainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** ApkModule, called as the JavaScript calls it. */
@RunWith(RobolectricTestRunner.class)
public class ApkModuleTest {
  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void answersInstalledAppsOpensApksAndMeasuresTheScreen() throws Exception {
    TestSupport.resetSingletons();
    MainActivity activity = Robolectric.buildActivity(LocalMainActivity.class).setup().get();
    ApkModule apk = module(ApkModule.class);

    Answer installed = new Answer();
    // The app's own package counts as installed; an unknown package resolves false instead of
    // rejecting.
    apk.isAppInstalled(activity.getPackageName(), installed.promise);
    Answer missing = new Answer();
    apk.isAppInstalled("com.example.absent", missing.promise);
    assertEquals(true, installed.resolved);
    assertEquals(false, missing.resolved);

    // openApk starts a VIEW intent with a file URI for the path and the package-archive MIME type.
    apk.openApk("/sdcard/Download/paipan.apk");
    Intent install = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals(Uri.fromFile(new File("/sdcard/Download/paipan.apk")), install.getData());
    assertEquals("application/vnd.android.package-archive", install.getType());

    Answer navigationBar = new Answer();
    apk.isNavigationBarExist(navigationBar.promise);
    // Only the type of the answer is checked.
    assertTrue(navigationBar.resolved instanceof Boolean);

    Answer height = new Answer();
    apk.getFullHeight(height.promise);
    // getFullHeight subtracts the status bar height in px from the 1280 px screen, then halves the
    // result for density 2 and rounds to the nearest dp.
    int statusBar = activity.getResources().getDimensionPixelSize(
        activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
    assertEquals(Math.round((1280 - statusBar) / 2f), height.resolved);
  }
}

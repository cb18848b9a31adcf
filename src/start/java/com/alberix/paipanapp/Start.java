/*
 * Runnable as a plain program: main runs the start test through JUnitCore and turns its outcome
 * into the exit code. The test reads the window's size only after the looper has run, so layout
 * has happened before drawing.
 */
package com.alberix.paipanapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (no test): does the Android launcher's part under Robolectric. It starts the launcher
 * activity that the manifest names, under the application class that it names, lets the main
 * looper run for a second as the system would, prints the texts on screen and writes a screenshot
 * of the window, with any dialog on top, to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  public static void main(String[] args) {
    Result result = JUnitCore.runClasses(Start.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    // The exit code is 0 only when the test passed; each failure's stack trace has gone to
    // standard error first.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // getLaunchIntentForPackage returns null when the manifest declares no launcher activity, and
    // the next line then fails with a NullPointerException.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    System.out.println("Started " + launcher.getName() + " under " + app.getClass().getName());
    // setup drives create, start, postCreate, resume and visible, so the activity's window is
    // attached before it is measured.
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
    // Robolectric's paused looper runs posted work only when told; idling for one second also runs
    // delayed tasks due within that time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

    View window = activity.getWindow().getDecorView();
    printTexts(window);
    // The bitmap takes the decor view's laid-out size; a zero width or height would make
    // createBitmap throw.
    Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(screen);
    window.draw(canvas);
    // The most recently shown dialog or null, so at most one dialog is drawn.
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      View dialogView = dialog.getWindow().getDecorView();
      printTexts(dialogView);
      // Alpha 128 of 255 dims the activity beneath the dialog to about half.
      canvas.drawColor(Color.argb(128, 0, 0, 0));
      // Centres the dialog: a 1080-pixel-wide screen and a 900-pixel-wide dialog shift it right by
      // 90.
      canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
      dialogView.draw(canvas);
    }
    // The target folder must already exist; FileOutputStream does not create it.
    try (FileOutputStream out = new FileOutputStream("target/start.png")) {
      screen.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: target/start.png");
  }

  private static void printTexts(View view) {
    // isShown skips texts in hidden views or under hidden parents; buttons and edit fields are
    // TextViews too, so their text prints.
    if (view instanceof TextView && view.isShown()) {
      System.out.println(((TextView) view).getText());
    } else if (view instanceof ViewGroup) {
      // Children are visited in order, so texts print depth first.
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}

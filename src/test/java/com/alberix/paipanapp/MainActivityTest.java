/*
 * Checks MainActivity as the React host: it registers itself as the static main activity, mounts a
 * gesture-handler root view, runs the paipanapp application and keeps the newest intent. Further
 * tests cover the SMS observer, which is present only with READ_SMS and is removed on destroy.
 * They also cover configuration broadcasts, permission results that reach both JavaScript and
 * PermissionController's waiting listener, and multi-pointer touches passed on to the root view.
 */
package com.alberix.paipanapp;

import static android.Manifest.permission.READ_SMS;
import static com.alberix.paipanapp.TestSupport.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.ViewGroup;

import com.alberix.paipanapp.TestSupport.LocalMainActivity;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import util.PermissionController;

/** MainActivity as the React host. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * The URI under which the tests look up registered SMS content observers.
   */
  private static final Uri SMS = Uri.parse("content://sms/");

  @Before
  public void setUp() throws Exception {
    TestSupport.resetSingletons();
  }

  @Test
  public void hostsReactRootAndKeepsNewestIntent() {
    ActivityController<LocalMainActivity> controller = Robolectric.buildActivity(LocalMainActivity.class).setup();
    MainActivity activity = controller.get();
    assertSame(activity, MainActivity.getMainActivity());
    // The React root is the first child of the content frame.
    assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof RNGestureHandlerEnabledRootView);
    assertTrue(ShadowLog.getLogsForTag("ReactNative").stream().anyMatch(log -> log.msg.equals("Running application paipanapp")));

    Uri link = Uri.parse("paipan://open?id=9");
    // A new intent, such as a deep link sent to a running activity, must replace the one that
    // getIntent returns.
    controller.newIntent(new Intent(Intent.ACTION_VIEW, link));
    assertEquals(link, activity.getIntent().getData());
  }

  @Test
  public void registersSmsObserverOnlyWithReadSms() {
    ActivityController<LocalMainActivity> without = Robolectric.buildActivity(LocalMainActivity.class).setup();
    assertTrue(shadowOf(without.get().getContentResolver()).getContentObservers(SMS).isEmpty());
    without.destroy();

    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_SMS);
    ActivityController<LocalMainActivity> with = Robolectric.buildActivity(LocalMainActivity.class).setup();
    assertEquals(1, shadowOf(with.get().getContentResolver()).getContentObservers(SMS).size());
    with.destroy();
    // Destroying the activity unregisters its observer, so none are left.
    assertTrue(shadowOf(with.get().getContentResolver()).getContentObservers(SMS).isEmpty());
  }

  @Test
  public void broadcastsConfigurationChanges() {
    MainActivity activity = Robolectric.buildActivity(LocalMainActivity.class).setup().get();
    // A copy, so the activity's own configuration is left unchanged and the broadcast extra can be
    // compared by value.
    Configuration config = new Configuration(activity.getResources().getConfiguration());
    config.orientation = Configuration.ORIENTATION_LANDSCAPE;
    activity.onConfigurationChanged(config);
    List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    // The configuration broadcast is expected to be the last one sent.
    Intent last = broadcasts.get(broadcasts.size() - 1);
    assertEquals("onConfigurationChanged", last.getAction());
    assertEquals(config, last.getParcelableExtra("newConfig"));
  }

  @Test
  public void permissionResultReachesJavaScriptAndTheWaitingListener() {
    MainActivity activity = Robolectric.buildActivity(LocalMainActivity.class).setup().get();
    List<String> granted = new ArrayList<>();
    PermissionController.requestPermissions(activity, 7, new String[] {READ_SMS}, new PermissionController.RequestPermissionListener() {
      @Override
      public void onGranted(List<String> permissions) {
        granted.addAll(permissions);
      }

      @Override
      public void onDenied(List<String> permissions) {
      }
    });
    // The result also lists CAMERA, though only READ_SMS was requested. Both go into the event
    // JSON, each grant as the string "0" because PERMISSION_GRANTED is 0, and both reach onGranted
    // in order.
    activity.onRequestPermissionsResult(7, new String[] {READ_SMS, "android.permission.CAMERA"},
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    assertEquals(List.of("{\"android.permission.READ_SMS\":\"0\",\"android.permission.CAMERA\":\"0\"}"), events("requestPermission"));
    assertEquals(List.of(READ_SMS, "android.permission.CAMERA"), granted);
  }

  /**
   * Builds an event with pointer ids 0 to fingers-1, spaced 20 pixels apart starting at x 10, all
   * at y 10; for two fingers, x is 10 and 30.
   */
  private static MotionEvent touch(int action, int fingers) {
    PointerProperties[] properties = new PointerProperties[fingers];
    PointerCoords[] coords = new PointerCoords[fingers];
    for (int i = 0; i < fingers; i++) {
      properties[i] = new PointerProperties();
      properties[i].id = i;
      coords[i] = new PointerCoords();
      coords[i].x = 10 + 20 * i;
      coords[i].y = 10;
    }
    // The arguments after the coordinates are meta state, button state, x and y precision, device
    // id, edge flags, source and flags.
    return MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  public void secondFingerAndCancelReachTheReactRoot() {
    MainActivity activity = Robolectric.buildActivity(LocalMainActivity.class).setup().get();
    List<Integer> seen = new ArrayList<>();
    ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).setOnTouchListener((view, event) -> {
      // Masked actions drop the pointer index, so the second finger is recorded as
      // ACTION_POINTER_DOWN.
      seen.add(event.getActionMasked());
      return true;
    });
    activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
    // ACTION_POINTER_DOWN is 5. With pointer index 1 shifted left by 8 bits the raw action is 261,
    // and getActionMasked gives 5 back.
    activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
    activity.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 2));
    assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_CANCEL), seen);
  }
}

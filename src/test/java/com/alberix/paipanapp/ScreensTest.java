/*
 * Runs the launch screens through Robolectric: SplashScreenActivity shows its text, then after a
 * delay shows a policy dialog that only its agree and cancel buttons close. Agreeing starts
 * MainActivity at once when the three permissions are held, passing a deep link on; otherwise it
 * first requests them with code 1000. Cancelling finishes the splash and stores nothing. An
 * agreement lasts for the rest of a test's app, so later launches start MainActivity without a new
 * dialog. The dialog's two links open WebActivity, and the two WeChat entry screens log and finish
 * as soon as they are created.
 */
package com.alberix.paipanapp;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alberix.paipanapp.wxapi.WXEntryActivity;
import com.alberix.paipanapp.wxapi.WXPayEntryActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The launcher's splash, the policy dialog, the web page it opens and the WeChat entry screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
  /**
   * Order matters, because the permission request is compared with this array element by element.
   */
  private static final String[] PERMISSIONS = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, READ_PHONE_STATE};

  private static SplashScreenActivity launch(Intent intent) {
    SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    // Half a second of main looper time lets the splash delay pass.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    return splash;
  }

  private static TextView dialogView(int id) {
    return ShadowDialog.getLatestDialog().getWindow().findViewById(id);
  }

  /**
   * Checks that exactly one activity was started, MainActivity with this action and data, and that
   * the splash is finishing.
   */
  private static void assertStartsMainActivity(Activity splash, String action, Uri data) {
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(action, next.getAction());
    assertEquals(data, next.getData());
    assertNull(shadowOf(splash).getNextStartedActivity());
    assertTrue(splash.isFinishing());
  }

  @Test
  public void firstStartShowsSplashThenPolicyDialogThatOnlyItsButtonsClose() {
    SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    ArrayList<View> splashTexts = new ArrayList<>();
    splash.findViewById(android.R.id.content).findViewsWithText(splashTexts, "天机", View.FIND_VIEWS_WITH_TEXT);
    assertEquals(1, splashTexts.size());
    assertNull(ShadowDialog.getLatestDialog());
    // Nothing shows until 500 ms of main looper time have passed.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertTrue(dialogView(R.id.tv_content).getText().toString().contains("感谢您信任并使用天机的产品和服务。"));
    assertEquals("您可通过阅读完整的《隐私政策》和《用户协议》来了解详细信息。", dialogView(R.id.tv_privacy_content).getText().toString());
    assertEquals("不同意", dialogView(R.id.tv_cancel).getText().toString());
    assertEquals("同意", dialogView(R.id.tv_agree).getText().toString());
    dialog.onBackPressed();
    assertTrue(dialog.isShowing());
    assertFalse(shadowOf(dialog).isCancelable());
  }

  @Test
  public void agreeWithPermissionsGrantedHandsDeepLinkOnAndLaterStartsSkipTheDialog() {
    // With all three permissions held, agreeing requests none and goes straight to MainActivity.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    Uri link = Uri.parse("paipan://open?id=7");
    SplashScreenActivity splash = launch(new Intent(Intent.ACTION_VIEW, link));
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialogView(R.id.tv_agree).performClick();
    assertFalse(dialog.isShowing());
    assertNull(shadowOf(splash).getLastRequestedPermission());
    assertStartsMainActivity(splash, Intent.ACTION_VIEW, link);

    SplashScreenActivity later = launch(new Intent(Intent.ACTION_SEND, link));
    // No new dialog was shown, and the ACTION_SEND intent's action and link are not passed on.
    assertSame(dialog, ShadowDialog.getLatestDialog());
    assertStartsMainActivity(later, null, null);
  }

  @Test
  public void agreeAsksForPermissionsAndStartsOnceWhenGranted() {
    agreeAndAnswer(PackageManager.PERMISSION_GRANTED);
  }

  @Test
  public void agreeAsksForPermissionsAndStartsOnceWhenDenied() {
    agreeAndAnswer(PackageManager.PERMISSION_DENIED);
  }

  /**
   * Answers the first and third permissions with the given result and grants the second.
   * Delivering the same result twice must still start MainActivity only once, with no action or
   * data.
   */
  private static void agreeAndAnswer(int answer) {
    SplashScreenActivity splash = launch(new Intent());
    dialogView(R.id.tv_agree).performClick();
    PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
    assertEquals(1000, request.requestCode);
    assertArrayEquals(PERMISSIONS, request.requestedPermissions);
    assertFalse(splash.isFinishing());
    // Clears earlier starts, so the check below counts only the starts caused by the results.
    shadowOf(splash).clearNextStartedActivities();
    int[] answers = {answer, PackageManager.PERMISSION_GRANTED, answer};
    splash.onRequestPermissionsResult(1000, PERMISSIONS, answers);
    splash.onRequestPermissionsResult(1000, PERMISSIONS, answers);
    assertStartsMainActivity(splash, null, null);
  }

  @Test
  public void disagreeClosesAndSavesNothing() {
    SplashScreenActivity splash = launch(new Intent());
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialogView(R.id.tv_cancel).performClick();
    assertFalse(dialog.isShowing());
    assertTrue(splash.isFinishing());
    assertNull(shadowOf(splash).getNextStartedActivity());

    // A fresh launch shows a new dialog, so cancelling stored no agreement.
    launch(new Intent());
    assertNotSame(dialog, ShadowDialog.getLatestDialog());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void policyLinksOpenWebPageThatShowsTitleLoadsUrlAndGoesBack() {
    SplashScreenActivity splash = launch(new Intent());
    TextView links = dialogView(R.id.tv_privacy_content);
    Spanned text = (Spanned) links.getText();
    // Each row holds the link text in the dialog, the title the web page shows and the URL it
    // loads.
    String[][] expected = {
        {"《隐私政策》", "隐私政策", "http://www.app-vendor.example/agreement/getNewAgreementContent/6/5985083.html"},
        {"《用户协议》", "用户协议", "http://www.app-vendor.example/agreement/getNewAgreementContent/6/5971582.html"}};
    for (String[] link : expected) {
      int start = text.toString().indexOf(link[0]);
      ClickableSpan[] spans = text.getSpans(start, start + link[0].length(), ClickableSpan.class);
      assertEquals(1, spans.length);
      // The span must cover the whole bracketed text and end exactly at its last character.
      assertEquals(start + link[0].length(), text.getSpanEnd(spans[0]));
      // The click makes the splash start the web page, and that intent is then used to build
      // WebActivity.
      spans[0].onClick(links);
      Intent web = shadowOf(splash).getNextStartedActivity();
      WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
      assertEquals(link[1], ((TextView) page.findViewById(R.id.title)).getText().toString());
      assertEquals(link[2], shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
      page.findViewById(R.id.back_btn).performClick();
      assertTrue(page.isFinishing());
    }
    // Opening the links leaves the splash running.
    assertFalse(splash.isFinishing());
  }

  @Test
  public void weChatEntryScreensHandTheirIntentOnAndClose() {
    for (Class<? extends Activity> entry : List.of(WXEntryActivity.class, WXPayEntryActivity.class)) {
      // Each entry screen gets an explicit intent with the command type extra set.
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), entry).putExtra("_wxapi_command_type", 5);
      // The screen is only created, since it finishes during onCreate.
      Activity screen = Robolectric.buildActivity(entry, intent).create().get();
      assertTrue(screen.isFinishing());
      assertTrue(ShadowLog.getLogsForTag("WeChatModule").stream().anyMatch(log -> log.msg.contains(entry.getSimpleName())));
    }
  }
}

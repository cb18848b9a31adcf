/*
 * Tests GooglePayModule.pay with the test's IabHelper and reads the googlePayListener events it
 * sends. A purchase ends by one of two routes: pay feeds an activity result back through
 * MainActivity, while payAndFinish calls the helper's purchase listener directly so that a paid
 * Purchase can be supplied. The failing flows leave no helper, which getIabHelper shows as null.
 */
package telneBex.googlePay;

import static com.alberix.paipanapp.TestSupport.events;
import static com.alberix.paipanapp.TestSupport.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alberix.paipanapp.MainActivity;
import com.alberix.paipanapp.TestSupport;
import com.alberix.paipanapp.TestSupport.LocalMainActivity;
import com.android.trivialdrivesample.util.IabHelper;
import com.android.trivialdrivesample.util.IabResult;
import com.android.trivialdrivesample.util.Purchase;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** GooglePayModule.pay over the billing stand-in, which answers unpaid: a paid purchase is the test's own. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
  /**
   * Status 0 event sent once the purchase screen is launched; every flow that gets that far sends
   * it first.
   */
  private static final String STARTED = "{\"status\":0,\"message\":\"启动购买弹框\"}";
  private MainActivity activity;

  @Before
  public void setUp() throws Exception {
    // Singletons are reset, so each test starts with a new GooglePay and no helper left from an
    // earlier test.
    TestSupport.resetSingletons();
    activity = Robolectric.buildActivity(LocalMainActivity.class).setup().get();
  }

  @After
  public void tearDown() {
    // Billing availability is static on IabHelper, so it is restored after the setup-failure test
    // turns it off.
    IabHelper.setBillingAvailable(true);
  }

  /** Pays, and answers the purchase screen with resultCode through MainActivity. */
  private List<String> pay(int resultCode) {
    module(GooglePayModule.class).pay("publicKey", "vip_month", "order-42");
    // The purchase screen must have been started for a result and must carry the SKU; its result
    // is then delivered to the activity, which passes it on to the billing flow.
    Intent purchase = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals("vip_month", purchase.getStringExtra("sku"));
    shadowOf(activity).receiveResult(purchase, resultCode, new Intent());
    return events("googlePayListener");
  }

  @Test
  public void unpaidPurchaseEndsInFailure() {
    // RESULT_OK alone, with no purchase data from the billing helper, ends in status -1 and
    // disposes the helper.
    assertEquals(List.of(STARTED, "{\"status\":-1,\"message\":\"购买失败\"}"), pay(Activity.RESULT_OK));
    assertNull(GooglePay.getInstance().getIabHelper());
  }

  /** Pays, and ends the purchase flow as the billing service would, with this result and purchase. */
  private List<String> payAndFinish(int response, Purchase purchase) throws Exception {
    module(GooglePayModule.class).pay("publicKey", "vip_month", "order-42");
    // Reads the private purchase listener of the helper that pay just created, so pay must run
    // first; calling that listener skips the activity result entirely.
    Field listener = IabHelper.class.getDeclaredField("mPurchaseListener");
    listener.setAccessible(true);
    ((IabHelper.OnIabPurchaseFinishedListener) listener.get(GooglePay.getInstance().getIabHelper()))
        .onIabPurchaseFinished(new IabResult(response, "from the test"), purchase);
    return events("googlePayListener");
  }

  @Test
  public void paidPurchaseSendsItsJsonAndIsConsumed() throws Exception {
    List<String> events = payAndFinish(IabHelper.BILLING_RESPONSE_RESULT_OK,
        new Purchase("vip_month", "{\"productId\":\"vip_month\",\"developerPayload\":\"order-42\"}"));
    assertEquals(STARTED, events.get(0));
    JSONObject paid = new JSONObject(events.get(1));
    // Success sends the purchase's JSON as the payInfo string, and the helper's log shows the
    // purchase was consumed.
    assertEquals(GooglePay.PAY_STATUS_SUCCESS, paid.getInt("status"));
    JSONObject payInfo = new JSONObject(paid.getString("payInfo"));
    assertEquals("vip_month", payInfo.getString("productId"));
    assertEquals("order-42", payInfo.getString("developerPayload"));
    assertTrue(ShadowLog.getLogsForTag("IabHelper").stream().anyMatch(log -> log.msg.equals("consumed vip_month")));
  }

  @Test
  public void failureWithPurchaseDataEndsInFailure() throws Exception {
    // An error response fails even when purchase data is present.
    assertEquals(List.of(STARTED, "{\"status\":-1,\"message\":\"购买失败\"}"),
        payAndFinish(IabHelper.BILLING_RESPONSE_RESULT_ERROR, new Purchase("vip_month", "{}")));
    assertNull(GooglePay.getInstance().getIabHelper());
  }

  @Test
  public void cancelledPurchaseSaysSo() {
    assertEquals(List.of(STARTED, "{\"status\":1,\"message\":\"取消支付\"}"), pay(Activity.RESULT_CANCELED));
  }

  @Test
  public void failedSetUpSendsItsFailureAndDisposesTheHelper() {
    // With billing unavailable, setup fails: one status -1 event is sent, with no STARTED event,
    // no helper and no purchase screen.
    IabHelper.setBillingAvailable(false);
    module(GooglePayModule.class).pay("publicKey", "vip_month", "order-42");
    assertEquals(List.of("{\"status\":-1,\"message\":\"配置商品失败\"}"), events("googlePayListener"));
    assertNull(GooglePay.getInstance().getIabHelper());
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
  }
}

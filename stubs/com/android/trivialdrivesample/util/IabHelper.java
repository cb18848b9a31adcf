// Stand-in for the Google Play billing helper: the billing service is not rebuilt here. It answers
// unpaid: set-up succeeds, the inventory holds no purchase, and a purchase flow ends unpaid in
// handleActivityResult. It holds no way to a paid purchase; setBillingAvailable, for tests, only
// makes set-up fail.
package com.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class IabHelper {
  public static final int BILLING_RESPONSE_RESULT_OK = 0;
  public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
  public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
  public static final int IABHELPER_USER_CANCELLED = -1005;
  public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
  private static final String TAG = "IabHelper";
  private static boolean sBillingAvailable = true;

  private int mRequestCode;
  private OnIabPurchaseFinishedListener mPurchaseListener;

  /**
   * Both arguments are ignored; the library's helper keeps the key to verify purchases.
   */
  public IabHelper(Context ctx, String base64PublicKey) {
  }

  /** For tests only: whether the billing service can be set up. */
  public static void setBillingAvailable(boolean available) {
    sBillingAvailable = available;
  }

  /**
   * Calls back at once, with the static flag alone picking the outcome; the library first binds
   * the billing service.
   */
  public void startSetup(OnIabSetupFinishedListener listener) {
    listener.onIabSetupFinished(sBillingAvailable
        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
        : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
  }

  public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
      List<String> moreSubsSkus, QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
    // Answers at once with an empty inventory and ignores its arguments; the library queries on a
    // background thread.
    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
  }

  /** Opens the purchase screen; its result comes back through handleActivityResult. */
  public void launchPurchaseFlow(Activity act, String sku, int requestCode,
      OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
    if (mPurchaseListener != null) {
      throw new IabAsyncInProgressException("Can't start purchase flow because another one is in progress.");
    }
    mRequestCode = requestCode;
    mPurchaseListener = listener;
    act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
  }

  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode != mRequestCode || mPurchaseListener == null) {
      return false;
    }
    OnIabPurchaseFinishedListener listener = mPurchaseListener;
    mPurchaseListener = null;
    if (resultCode == Activity.RESULT_CANCELED) {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
    } else {
      // Even RESULT_OK ends unpaid here; the library reads and verifies the purchase from data.
      listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Payment not completed."), null);
    }
    return true;
  }

  public void consume(Purchase purchase) {
    // Only logs; the library consumes through the billing service.
    Log.i(TAG, "consumed " + purchase.getSku());
  }

  public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
    consume(purchase);
    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
  }

  public void dispose() {
    mPurchaseListener = null;
  }

  public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
  }

  public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inv);
  }

  public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase info);
  }

  public interface OnConsumeFinishedListener {
    void onConsumeFinished(Purchase purchase, IabResult result);
  }

  public static class IabAsyncInProgressException extends Exception {
    public IabAsyncInProgressException(String message) {
      super(message);
    }
  }
}

// Part of the Google Play billing helper stand-in (see IabHelper): the outcome of a billing call.
package com.android.trivialdrivesample.util;

public class IabResult {
  private final int mResponse;

  public IabResult(int response, String message) {
    mResponse = response;
  }

  public int getResponse() {
    return mResponse;
  }

  public boolean isFailure() {
    return mResponse != IabHelper.BILLING_RESPONSE_RESULT_OK;
  }
}

// Part of the Google Play billing helper stand-in (see IabHelper): one purchase and its JSON.
package com.android.trivialdrivesample.util;

public class Purchase {
  private final String mSku;
  private final String mOriginalJson;

  public Purchase(String sku, String originalJson) {
    mSku = sku;
    mOriginalJson = originalJson;
  }

  public String getSku() {
    return mSku;
  }

  public String getOriginalJson() {
    return mOriginalJson;
  }
}

// Part of the Google Play billing helper stand-in (see IabHelper): the purchases the user owns,
// none here, as the stand-in answers unpaid.
package com.android.trivialdrivesample.util;

public class Inventory {
  public boolean hasPurchase(String sku) {
    return false;
  }

  public Purchase getPurchase(String sku) {
    return null;
  }
}

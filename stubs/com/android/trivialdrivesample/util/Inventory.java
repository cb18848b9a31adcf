// Part of the Google Play billing helper stand-in (see IabHelper): the purchases the user owns.
package com.android.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
  final Map<String, Purchase> mPurchaseMap = new HashMap<>();

  public boolean hasPurchase(String sku) {
    return mPurchaseMap.containsKey(sku);
  }

  public Purchase getPurchase(String sku) {
    return mPurchaseMap.get(sku);
  }
}

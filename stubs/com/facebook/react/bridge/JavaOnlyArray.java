// Stand-in for React Native's JavaOnlyArray: a WritableArray kept in Java; toString gives its JSON.
package com.facebook.react.bridge;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements WritableArray {
  private final List<Object> mBackingList = new ArrayList<>();

  @Override
  public void pushMap(ReadableMap map) {
    mBackingList.add(((JavaOnlyMap) map).mBackingMap);
  }

  @Override
  public String toString() {
    return new JSONArray(mBackingList).toString();
  }
}

// Stand-in for React Native's JavaOnlyMap: a WritableMap kept in Java; toString gives its JSON.
package com.facebook.react.bridge;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
  final Map<String, Object> mBackingMap = new LinkedHashMap<>();

  public static JavaOnlyMap of(Object... keysAndValues) {
    JavaOnlyMap map = new JavaOnlyMap();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.mBackingMap.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  @Override
  public Iterator<Map.Entry<String, Object>> getEntryIterator() {
    return mBackingMap.entrySet().iterator();
  }

  @Override
  public void putString(String key, String value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    // Keeps an Integer, where the library stores an int as a Double.
    mBackingMap.put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    mBackingMap.put(key, value);
  }

  @Override
  public String toString() {
    // Gives JSON here; the library gives the backing map's own toString.
    return new JSONObject(mBackingMap).toString();
  }
}

// Stand-in for React Native's WritableMap: a map that Java hands to the JavaScript.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
  void putString(String key, String value);

  void putInt(String key, int value);

  void putDouble(String key, double value);
}

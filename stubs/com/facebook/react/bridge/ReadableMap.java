// Stand-in for React Native's ReadableMap: a map that the JavaScript hands in.
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.Map;

public interface ReadableMap {
  Iterator<Map.Entry<String, Object>> getEntryIterator();
}

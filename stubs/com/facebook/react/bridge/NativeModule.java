// Stand-in for React Native's NativeModule: a Java module the JavaScript calls by name.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  default boolean canOverrideExistingModule() {
    return false;
  }
}

// Stand-in for React Native's ReadableArray: an array that the JavaScript hands in.
package com.facebook.react.bridge;

public interface ReadableArray {
}

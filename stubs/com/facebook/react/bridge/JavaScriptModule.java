// Stand-in for React Native's JavaScriptModule: a JavaScript interface that Java calls.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}

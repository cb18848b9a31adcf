// Stand-in for React Native's ViewManager: the type of a native view that the JavaScript renders.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}

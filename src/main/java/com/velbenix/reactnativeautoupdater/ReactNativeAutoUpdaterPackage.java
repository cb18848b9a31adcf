package com.velbenix.reactnativeautoupdater;

import com.facebook.react.ReactPackage;

/**
 * The updater's package; its module is not in this source, so it registers none. The update
 * itself runs from MainActivity (ReactNativeAutoUpdater).
 */
public class ReactNativeAutoUpdaterPackage implements ReactPackage {
}

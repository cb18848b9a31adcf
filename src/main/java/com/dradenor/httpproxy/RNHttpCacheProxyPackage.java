/*
 * Registers one native module with React Native, an RNHttpCacheProxyModule built on the given
 * application context.
 */
package com.dradenor.httpproxy;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class RNHttpCacheProxyPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fresh module for each React context that asks.
        return Collections.singletonList(new RNHttpCacheProxyModule(reactContext));
    }
}

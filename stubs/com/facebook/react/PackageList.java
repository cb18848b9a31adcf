// Stand-in for the PackageList that React Native's autolinking generates: the packages of the
// linked libraries whose code is in this tree.
package com.facebook.react;

import com.dradenor.httpproxy.RNHttpCacheProxyPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public List<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.asList(new RNHttpCacheProxyPackage()));
  }
}

// Part of the small working replacement for the video cache: gives the headers sent to the origin
// for a url.
package com.danikula.videocache.headers;

import java.util.Map;

public interface HeaderInjector {
  Map<String, String> addHeaders(String url);
}

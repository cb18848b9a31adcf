// Part of the small working replacement for the video cache (see HttpProxyCacheServer).
package com.danikula.videocache;

public class ProxyCacheException extends Exception {
  public ProxyCacheException(String message) {
    super(message);
  }
}

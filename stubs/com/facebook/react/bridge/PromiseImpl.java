// Stand-in for React Native's PromiseImpl: the bridge's Promise over a resolve and a reject
// Callback; a rejection hands on a map of its code and message.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
  private final Callback mResolve;
  private final Callback mReject;

  public PromiseImpl(Callback resolve, Callback reject) {
    mResolve = resolve;
    mReject = reject;
  }

  @Override
  public void resolve(Object value) {
    mResolve.invoke(value);
  }

  @Override
  public void reject(String message) {
    reject("EUNSPECIFIED", message);
  }

  @Override
  public void reject(String code, String message) {
    WritableMap error = Arguments.createMap();
    error.putString("code", code);
    error.putString("message", message);
    mReject.invoke(error);
  }

  @Override
  public void reject(Throwable throwable) {
    reject("EUNSPECIFIED", throwable.toString());
  }
}

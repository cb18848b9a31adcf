// Stand-in for the MSA device-identifier SDK's MdidSdkHelper, a device service that is not rebuilt:
// it reports that no identifier is supported on this device.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {
  public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
    listener.OnSupport(false, null);
    return 0;
  }
}

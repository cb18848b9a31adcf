// Stand-in for the MSA device-identifier SDK's JLibrary, a device service that is not rebuilt:
// there is nothing to set up.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
  public static void InitEntry(Context context) {
  }
}

// Stand-in for the MSA device-identifier SDK's listener of the identifier result.
package com.bun.supplier;

public interface IIdentifierListener {
  void OnSupport(boolean isSupport, IdSupplier idSupplier);
}

/*
 * Stand-in for the device-ID (OAID) SDK's listener, which is not served: see MdidSdkHelper.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean success, IdSupplier supplier);
}

/*
 * Stand-in for the device-ID (OAID) SDK's supplier, which is not served: see MdidSdkHelper.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}

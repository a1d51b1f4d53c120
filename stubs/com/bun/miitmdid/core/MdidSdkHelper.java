/*
 * Stand-in for the device-ID (OAID) SDK, which is not served. There is no device to ask, so the
 * OAID is an id this stand-in makes once and keeps for the life of the process.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    private static String oaid;

    /**
     * Answers whether the SDK started; when it did, the listener gets the supplier.
     */
    public static boolean InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (context == null || listener == null) {
            return false;
        }
        synchronized (MdidSdkHelper.class) {
            if (oaid == null) {
                oaid = UUID.randomUUID().toString();
            }
        }
        final String id = oaid;
        listener.OnSupport(true, new IdSupplier() {
            public boolean isSupported() {
                return true;
            }

            public String getOAID() {
                return id;
            }
        });
        return true;
    }
}

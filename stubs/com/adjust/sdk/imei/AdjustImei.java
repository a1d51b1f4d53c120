/*
 * Stand-in for Adjust's IMEI plugin, which is not served: it only records that reading is on.
 */
package com.adjust.sdk.imei;

import android.util.Log;

public class AdjustImei {
    static boolean readingOn;

    public static void readImei() {
        readingOn = true;
        Log.i("Adjust", "IMEI reading on");
    }
}

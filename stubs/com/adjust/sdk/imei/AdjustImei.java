/*
 * Stand-in for Adjust's IMEI plugin, which is not served: it only records in the log that reading is on.
 */
package com.adjust.sdk.imei;

import android.util.Log;

public class AdjustImei {
    public static void readImei() {
        Log.i("Adjust", "IMEI reading on");
    }
}

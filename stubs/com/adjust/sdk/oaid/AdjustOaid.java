/*
 * Stand-in for Adjust's OAID plugin, which is not served: it only records in the log that reading is on.
 */
package com.adjust.sdk.oaid;

import android.util.Log;

public class AdjustOaid {
    public static void readOaid() {
        Log.i("Adjust", "OAID reading on");
    }
}

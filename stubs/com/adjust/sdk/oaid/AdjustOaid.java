/*
 * Stand-in for Adjust's OAID plugin, which is not served: it only records that reading is on.
 */
package com.adjust.sdk.oaid;

import android.util.Log;

public class AdjustOaid {
    static boolean readingOn;

    public static void readOaid() {
        readingOn = true;
        Log.i("Adjust", "OAID reading on");
    }
}

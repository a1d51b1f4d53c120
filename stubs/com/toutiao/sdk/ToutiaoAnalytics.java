/*
 * Stand-in for Toutiao's ad-analytics SDK, which is not here: it writes each event it receives,
 * name and parameters, to the log under the tag "ToutiaoAnalytics".
 */
package com.toutiao.sdk;

import android.util.Log;

import org.json.JSONObject;

public class ToutiaoAnalytics {
    public static void onEvent(String eventName, JSONObject params) {
        Log.i("ToutiaoAnalytics", eventName + " " + params);
    }
}

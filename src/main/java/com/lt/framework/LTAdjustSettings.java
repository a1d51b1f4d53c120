/*
 * Answers each Adjust setting from a string or string-array resource. The resources are read again
 * on every call through the Resources object taken from the Context at construction.
 */
package com.lt.framework;

import android.content.Context;
import android.content.res.Resources;

import com.lanvanix.hsahc.R;

/**
 * 这个包的Adjust配置，写在res/values/adjust.xml。
 */
public class LTAdjustSettings implements LTAdjustService {
    private final Resources resources;

    LTAdjustSettings(Context context) {
        resources = context.getResources();
    }

    @Override
    public String getAdjustAppToken() {
        return resources.getString(R.string.adjust_app_token);
    }

    @Override
    public long[] getAdjustAppSecret() {
        // Each item must be a decimal long: a non-numeric item makes Long.parseLong throw
        // NumberFormatException, and an empty array gives an empty result.
        String[] parts = resources.getStringArray(R.array.adjust_app_secret);
        long[] secret = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            secret[i] = Long.parseLong(parts[i]);
        }
        return secret;
    }

    @Override
    public String[] getAdjustEventNames() {
        return resources.getStringArray(R.array.adjust_event_names);
    }

    @Override
    public String getAdjustDefaultTracker() {
        return resources.getString(R.string.adjust_default_tracker);
    }
}

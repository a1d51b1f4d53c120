/*
 * Read-only Adjust settings; LTAdjustSettings answers them from app resources.
 */
package com.lt.framework;

/**
 * Adjust的配置
 */
public interface LTAdjustService {
    String getAdjustAppToken();

    long[] getAdjustAppSecret();

    String[] getAdjustEventNames();

    String getAdjustDefaultTracker();
}

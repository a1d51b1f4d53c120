/*
 * A single call, gotoRate, opens the channel's own rating screen.
 */
package com.lt.framework;

/**
 * 渠道自己的评价界面
 */
public interface LTRateService {
    void gotoRate();
}

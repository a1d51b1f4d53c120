/*
 * Contract that turns game milestones into ad-SDK events; LTToutiaoService maps each call to one
 * named event. eventCompleteTutorial may throw JSONException, though that implementation never
 * does.
 */
package com.lt.framework;

import org.json.JSONException;

/**
 * 广告统计：把游戏事件交给广告SDK。
 */
public interface LTAdAnalyzeService {
    void eventRegister(String channel, boolean isSuccess);

    void eventLogin(String channel, boolean isSuccess);

    void eventSetUserId(String userId);

    void eventPurchase(String productID, String productName, String currencyCode, float price, boolean debug_mode);

    void eventUserLevelUpgrade(int newLevel);

    void eventCompleteTutorial(String tutorial_id) throws JSONException;

    void eventToutiaoCustomizeEvent(String eventName, String jsonKey, String jsonValue);
}

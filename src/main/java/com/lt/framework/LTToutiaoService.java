/*
 * Maps each ad-analytics call to one ToutiaoAnalytics.onEvent with a fixed event name and a JSON
 * object built by LTTool.json from alternating keys and values. Nothing is kept between calls, so
 * events can be sent in any order.
 */
package com.lt.framework;

import com.toutiao.sdk.ToutiaoAnalytics;

/**
 * 头条广告统计：每个事件以事件名和参数的JSON交给头条SDK。
 */
public class LTToutiaoService implements LTAdAnalyzeService {
    @Override
    public void eventRegister(String channel, boolean isSuccess) {
        ToutiaoAnalytics.onEvent("register", LTTool.json("channel", channel, "is_success", isSuccess));
    }

    @Override
    public void eventLogin(String channel, boolean isSuccess) {
        ToutiaoAnalytics.onEvent("login", LTTool.json("channel", channel, "is_success", isSuccess));
    }

    @Override
    public void eventSetUserId(String userId) {
        ToutiaoAnalytics.onEvent("set_user_id", LTTool.json("user_id", userId));
    }

    @Override
    public void eventPurchase(String productID, String productName, String currencyCode, float price, boolean debug_mode) {
        // price is sent as a float. debug_mode is passed along as a value and does not stop the
        // event from being sent.
        ToutiaoAnalytics.onEvent("purchase", LTTool.json("product_id", productID, "product_name", productName,
                "currency", currencyCode, "price", price, "debug_mode", debug_mode));
    }

    @Override
    public void eventUserLevelUpgrade(int newLevel) {
        ToutiaoAnalytics.onEvent("update_level", LTTool.json("level", newLevel));
    }

    @Override
    public void eventCompleteTutorial(String tutorial_id) {
        // This implementation never throws JSONException, though the interface allows it.
        ToutiaoAnalytics.onEvent("complete_tutorial", LTTool.json("tutorial_id", tutorial_id));
    }

    @Override
    public void eventToutiaoCustomizeEvent(String eventName, String jsonKey, String jsonValue) {
        // The caller supplies the event name, and the parameters are a single key-value pair, e.g.
        // open_shop with {"shop_id":"gems"}.
        ToutiaoAnalytics.onEvent(eventName, LTTool.json(jsonKey, jsonValue));
    }
}

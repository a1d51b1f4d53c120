/*
 * Stand-in for the jiuyou channel's sign-in and billing SDK, which is not here. Its session is a
 * token it makes at the first login and keeps in its own preferences until logout; pay answers
 * unpaid unless a test's own call sets it to paid; the exit confirmation is a plain AlertDialog.
 */
package com.jiuyou.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class JiuyouSdk {
    public interface Callback {
        void onResult(boolean success, String data);
    }

    private static boolean paid = false;
    // null until init
    private SharedPreferences preferences;

    /**
     * Only a test's own call may set it: the player then pays every order.
     */
    public static void setPaid(boolean paid) {
        JiuyouSdk.paid = paid;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("jiuyou_sdk", Context.MODE_PRIVATE);
        Log.i("JiuyouSdk", "init");
    }

    /**
     * The session of the logged-in player, or null.
     */
    public String getSession() {
        return preferences == null ? null : preferences.getString("session", null);
    }

    public void login(Callback callback) {
        if (preferences == null) {
            callback.onResult(false, "SDK未初始化");
            return;
        }
        String session = getSession();
        if (session == null) {
            session = UUID.randomUUID().toString();
            preferences.edit().putString("session", session).apply();
        }
        callback.onResult(true, session);
    }

    public void logout() {
        if (preferences != null) {
            preferences.edit().remove("session").apply();
        }
    }

    public void submitRoleData(String roleData) {
        Log.i("JiuyouSdk", "role data: " + roleData);
    }

    /**
     * Answers the order with the channel's payment id when paid, else the reason.
     */
    public void pay(JSONObject order, Callback callback) {
        if (getSession() == null) {
            callback.onResult(false, "未登录");
        } else if (!paid) {
            callback.onResult(false, "用户取消支付");
        } else {
            try {
                callback.onResult(true, new JSONObject(order.toString()).put("payID", UUID.randomUUID().toString()).toString());
            } catch (JSONException e) {
                callback.onResult(false, e.getMessage());
            }
        }
    }

    public void realNameQuery(Callback callback) {
        callback.onResult(getSession() != null, getSession() != null ? "已实名" : "未登录");
    }

    public void exit(Activity activity, final Runnable onConfirm) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm.run();
                    }
                })
                .show();
    }
}

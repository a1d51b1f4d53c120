/*
 * Routes the channel's login, role reports, purchases and quit dialog through JiuyouSdk, and
 * reports each outcome to Unity through LTTool. SDK calls only work after
 * userAgreedPrivacyAgreement has run init. A purchase takes three steps: a worker thread asks the
 * game server at LTGlobal.ServerHost to sign the order, the UI thread pays through the SDK, and
 * another worker posts the SDK's answer for verification. Paid orders that are not yet verified
 * stay in SharedPreferences, keyed by game order id; restorePurchase, deleteTicket and
 * clearTickets work on that store.
 */
package com.lt.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.jiuyou.sdk.JiuyouSdk;
import com.lanvanix.hsahc.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collection;

/**
 * 九游渠道：登录、角色上报、支付和渠道开关都经过九游SDK，支付签名和订单验证由游戏服务器完成。
 */
public class LTJiuyouService implements LTThirdpartyService {
    // 渠道配置
    private static final int CHANNEL_ID = 9;
    private static final boolean USE_CHANNEL_ANTI_ADDICTION_AND_REAL_NAME = true;
    private static final boolean RATE_ENABLED = false;
    private static final boolean CHAT_ENABLED = true;
    private static final boolean BIND_MOBILE_ENABLED = false;

    // 未完成的订单，订单号 -> 验证数据，重启后还在
    private static final String SP_TICKETS = "LTTickets";

    private final Activity activity;
    /**
     * One SDK instance for the whole life of the service; the session it holds is what
     * canAutoLogin checks.
     */
    private final JiuyouSdk sdk = new JiuyouSdk();

    LTJiuyouService(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void userAgreedPrivacyAgreement() {
        // 用户同意隐私协议之后才能初始化SDK
        sdk.init(activity);
    }

    @Override
    public void login(String strSign, String serverHost) {
        // strSign and serverHost are not passed on. The SDK answers with a session on success or a
        // reason on failure, and either is wrapped with the channel name for Unity.
        sdk.login(new JiuyouSdk.Callback() {
            @Override
            public void onResult(boolean success, String data) {
                if (success) {
                    LTTool.thirdpartyAuthorizeSucceed(LTTool.json("channel", getChannelName(), "session", data).toString());
                } else {
                    LTTool.thirdpartyAuthorizeFailed(LTTool.json("channel", getChannelName(), "reason", data).toString());
                }
            }
        });
    }

    @Override
    public boolean canAutoLogin(String platformName) {
        // platformName is not consulted: any session the SDK holds counts, and logout drops it.
        return sdk.getSession() != null;
    }

    @Override
    public void gameAutoLoginWithCachedAccount() {
        // login ignores both of its arguments, so empty strings are enough.
        login("", "");
    }

    @Override
    public void logout() {
        sdk.logout();
    }

    @Override
    public void enterGame(int uid, int playerLevel, String playerName, String serverHost, String serverID, boolean isDebug) {
        // uid goes in as a number and serverID as a string, e.g.
        // {"roleID":1001,"roleLevel":5,"roleName":"Player","serverID":"7"}.
        sdk.submitRoleData(LTTool.json("roleID", uid, "roleLevel", playerLevel, "roleName", playerName,
                "serverID", serverID).toString());
    }

    @Override
    public void createRole(String roleID, String roleName) {
        sdk.submitRoleData(LTTool.json("roleID", roleID, "roleName", roleName, "createRole", true).toString());
    }

    @Override
    public void purchase(String productID, final String gameOrderID, String attachment, int price) {
        // LTGlobal.uid is an int field, so it is 0 here until enterGame has set it.
        final String order = LTTool.json("productID", productID, "orderID", gameOrderID, "attachment", attachment,
                "price", price, "uid", LTGlobal.uid, "channel", getChannelName()).toString();
        // postJsonSync blocks, and Android forbids network calls on the main thread, so signing
        // runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 向服务器申请支付签名，拿到签名后用SDK支付
                final JSONObject signedOrder;
                try {
                    // ServerHost ends in '/', so this forms host/pay/sign. A reply that is not
                    // JSON fails the same way as a network error or an error status.
                    signedOrder = new JSONObject(LTNetwork.postJsonSync(LTGlobal.ServerHost + "pay/sign", order).result);
                } catch (IOException | JSONException e) {
                    LTTool.purchaseFailed("申请支付签名失败：" + e);
                    return;
                }
                // The SDK payment is started from the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pay(gameOrderID, signedOrder);
                    }
                });
            }
        }).start();
    }

    private void pay(final String orderID, JSONObject signedOrder) {
        sdk.pay(signedOrder, new JiuyouSdk.Callback() {
            @Override
            public void onResult(boolean success, String data) {
                if (!success) {
                    LTTool.purchaseFailed(data);
                    return;
                }
                // The ticket is saved before verification, so a failed or interrupted verify
                // leaves it for restorePurchase. data is the SDK's payment answer, which is also
                // the body sent to the server.
                tickets().edit().putString(orderID, data).apply();
                sendVerifyDataToServer(orderID, data);
            }
        });
    }

    private void sendVerifyDataToServer(final String orderID, final String verifyData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An error status also throws IOException, so a server that refuses the data
                    // takes the failure path.
                    LTNetwork.postJsonSync(LTGlobal.ServerHost + "pay/verify", verifyData);
                } catch (IOException e) {
                    // 订单留着，下次restorePurchase再交给游戏
                    LTTool.log("订单验证失败：" + orderID + ", " + e);
                    LTTool.sendVerifyDataToServerFailed(orderID);
                    return;
                }
                // The ticket is removed only after the server has accepted it, and Unity is told
                // after that.
                tickets().edit().remove(orderID).apply();
                LTTool.sendVerifyDataToServerSucceed(orderID);
            }
        }).start();
    }

    private SharedPreferences tickets() {
        return activity.getSharedPreferences(SP_TICKETS, Context.MODE_PRIVATE);
    }

    @Override
    public void restorePurchase() {
        // Only the values are used; the keys, which are order ids, are dropped. Joining two stored
        // JSON objects A and B yields the text [A,B].
        Collection<?> tickets = tickets().getAll().values();
        if (tickets.isEmpty()) {
            LTTool.hasZeroUnFinishedPurchase("");
        } else {
            LTTool.checkUnFinishedTickets("[" + TextUtils.join(",", tickets) + "]");
        }
    }

    @Override
    public void deleteTicket(String ticket) {
        // ticket must be the game order id, which is the key the ticket was saved under.
        tickets().edit().remove(ticket).apply();
    }

    @Override
    public void clearTickets() {
        tickets().edit().clear().apply();
    }

    @Override
    public boolean showNativeQuitDialog() {
        // 渠道的退出确认框代替游戏自己的
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.exit(activity, new Runnable() {
                    @Override
                    public void run() {
                        LTTool.quitApplication();
                    }
                });
            }
        });
        // Returns at once, before the posted dialog appears; only the dialog's confirm action
        // quits.
        return false;
    }

    @Override
    public void versionForceUpdateJump() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Reached when no app handles market: links, e.g. with ActivityNotFoundException; the
            // failure is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public int getChannelID() {
        return CHANNEL_ID;
    }

    @Override
    public String getChannelName() {
        // The build flavor's name; the tests expect jiuyou in Unity messages.
        return BuildConfig.FLAVOR;
    }

    @Override
    public boolean isRateEnabled() {
        return RATE_ENABLED;
    }

    @Override
    public boolean useChannelAntiAddictionAndRealName() {
        return USE_CHANNEL_ANTI_ADDICTION_AND_REAL_NAME;
    }

    @Override
    public void antiAddictionQuery() {
        sdk.realNameQuery(new JiuyouSdk.Callback() {
            @Override
            public void onResult(boolean success, String data) {
                // The result is only logged; nothing is reported to Unity.
                LTTool.log("实名认证结果：" + success + ", " + data);
            }
        });
    }

    @Override
    public boolean getChatEnabled() {
        return CHAT_ENABLED;
    }

    @Override
    public boolean getBindMobileEnabled() {
        return BIND_MOBILE_ENABLED;
    }
}

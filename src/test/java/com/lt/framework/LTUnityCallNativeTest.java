/*
 * Exercises the LTUnityCallNative bridge end to end. Each test launches the app through
 * LTStartExample and makes calls as Unity would. It then checks what reached Unity in the printed
 * output, what the channel and ad SDKs logged, the LTGlobal fields and the shadows of Android
 * services. A fresh LTGameServer per test signs and verifies purchases. JiuyouSdk.setPaid decides
 * whether the channel payment succeeds, so it is reset after every test.
 */
package com.lt.framework;

import static com.lt.framework.LTStartExample.call;
import static com.lt.framework.LTStartExample.launch;
import static com.lt.framework.LTStartExample.printed;
import static com.lt.framework.LTStartExample.reachedUnity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jiuyou.sdk.JiuyouSdk;
import com.lt.gameserver.LTGameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LTUnityCallNativeTest {
    private LTGameServer server;

    @Before
    public void startServer() throws Exception {
        server = new LTGameServer();
    }

    @After
    public void stopServer() {
        server.stop();
        // A static switch on the SDK; if it were left on, the next test's purchases would succeed.
        JiuyouSdk.setPaid(false);
    }

    private static String logOf(String tag) {
        StringBuilder log = new StringBuilder();
        // Joins every message logged under the tag, one per line, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    /** Starts the app with consent, logs in and enters the game on the given server. */
    private static LTUnityPlayerActivity enterGame(String serverHost) throws Exception {
        LTUnityPlayerActivity activity = launch(true).get();
        // Logs in before enterGame, as the game does. enterGame's arguments are uid 1001, level 5,
        // name Player, this server, server id 7 and debug off.
        call("thirdpartAuthorize sign " + serverHost);
        call("enterGame 1001 5 Player " + serverHost + " 7 false");
        return activity;
    }

    @Test
    public void channelLoginFailsWithoutConsentAndKeepsASessionUntilLogout() throws Exception {
        // Refusing consent leaves the SDK uninitialized, so the login fails with its reason.
        launch(false);
        call("thirdpartAuthorize sign " + server.address());
        assertTrue(reachedUnity("ThirdpartyAuthorizeFailed({\"channel\":\"jiuyou\",\"reason\":\"SDK未初始化\"})"));

        // The second launch gives consent and also clears printed, so the count below sees only
        // this launch.
        launch(true);
        // No session yet; the platform name makes no difference.
        assertFalse(LTUnityCallNative.canAutoLogin("wechat"));
        call("thirdpartAuthorize sign " + server.address());
        assertTrue(reachedUnity("ThirdpartyAuthorizeSucceed({\"channel\":\"jiuyou\",\"session\":"));
        assertTrue(LTUnityCallNative.canAutoLogin("wechat"));
        // Called directly, not through call; it logs in again through the SDK.
        LTUnityCallNative.gameAutoLoginWithCachedAccount();
        // split with limit -1 keeps the trailing piece, so the number of pieces minus one is the
        // number of matches: two occurrences give three pieces.
        assertEquals(2, printed().split("ThirdpartyAuthorizeSucceed", -1).length - 1);
        LTUnityCallNative.logout();
        // logout drops the SDK session.
        assertFalse(LTUnityCallNative.canAutoLogin("wechat"));
    }

    @Test
    public void enterGameAndCreateRoleStoreThePlayerAndReachTheChannel() throws Exception {
        enterGame(server.address());
        call("createRole 1001 Player");
        assertEquals(server.address(), LTGlobal.ServerHost);
        assertEquals(1001, LTGlobal.uid);
        assertEquals(5, LTGlobal.playerLevel);
        assertEquals("Player", LTGlobal.playerName);
        String roles = logOf("JiuyouSdk");
        // uid is an int, so roleID is a bare number here. createRole passes a String, so its
        // roleID is quoted below; serverID is a String too.
        assertTrue(roles, roles.contains("{\"roleID\":1001,\"roleLevel\":5,\"roleName\":\"Player\",\"serverID\":\"7\"}"));
        assertTrue(roles, roles.contains("{\"roleID\":\"1001\",\"roleName\":\"Player\",\"createRole\":true}"));
    }

    @Test
    public void unpaidOrUnsignedPurchasesFailAndClearThePurchasingFlag() throws Exception {
        enterGame(server.address());
        // With the SDK unpaid, the channel payment fails with the SDK's cancel reason.
        call("purchase gem6 order-1 s1 6");
        assertTrue(reachedUnity("PurchaseFailed(用户取消支付)"));
        assertFalse(LTGlobal.isPurchasing);

        JiuyouSdk.setPaid(true);
        // Stopping the server makes the signing request fail before the SDK is reached.
        server.stop();
        call("purchase gem6 order-2 s1 6");
        // Only the prefix is matched, because the exception text after it varies.
        assertTrue(reachedUnity("PurchaseFailed(申请支付签名失败"));
        assertFalse(LTGlobal.isPurchasing);
    }

    @Test
    public void paidPurchasesAreVerifiedOrKeptAsTicketsUntilDeleted() throws Exception {
        enterGame(server.address());
        JiuyouSdk.setPaid(true);
        call("purchase gem6 order-1 s1 6");
        // The server signed and accepted, so the ticket was removed and restorePurchase finds
        // none.
        assertTrue(reachedUnity("SendVerifyDataToServerSucceed(order-1)"));
        assertFalse(LTGlobal.isPurchasing);
        call("restorePurchase");
        assertTrue(reachedUnity("HasZeroUnFinishedPurchase()"));

        // A server that did not issue the signature (here: one started anew) refuses the verify.
        LTGameServer restarted = new LTGameServer();
        // Called on the test thread while the main looper is held. The loop below waits up to five
        // seconds until signing is done and the pay step has been posted.
        LTUnityCallNative.purchase("gem6", "order-2", "s1", 6);
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(5);
        }
        // Switching hosts after signing sends the verification to a server that never signed this
        // order.
        LTGlobal.ServerHost = restarted.address();
        assertTrue(reachedUnity("SendVerifyDataToServerFailed(order-2)"));
        restarted.stop();
        // Checked after the failure, so the flag is also cleared on the failed-verify path.
        assertFalse(LTGlobal.isPurchasing);

        call("restorePurchase");
        // The kept ticket's text starts with the order's productID and orderID.
        assertTrue(reachedUnity("CheckUnFinishedTickets([{\"productID\":\"gem6\",\"orderID\":\"order-2\""));
        call("deleteTicket order-2");
        call("restorePurchase");
        // One HasZeroUnFinishedPurchase came from the first restore, and the second from this one
        // after the delete.
        assertEquals(2, printed().split("HasZeroUnFinishedPurchase", -1).length - 1);
    }

    @Test
    public void channelQuitDialogReplacesTheGamesAndConfirmQuits() throws Exception {
        launch(true);
        // false tells the game that the channel's dialog, not its own, handles quitting.
        assertEquals(false, call("showNativeQuitDialog"));
        // The positive button is the channel exit dialog's confirm.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(reachedUnity("QuitApplication()"));
    }

    @Test
    public void rateAndForcedUpdateOpenThisPackagesStorePage() {
        LTUnityPlayerActivity activity = launch(true).get();
        assertFalse(LTUnityCallNative.isRateEnabled());
        LTUnityCallNative.goToRate();
        LTUnityCallNative.versionForceUpdateJump();
        // goToRate and versionForceUpdateJump each start one store view for this package; they are
        // read back in call order.
        for (int i = 0; i < 2; i++) {
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.lanvanix.hsahc", store.getDataString());
        }
    }

    @Test
    public void deviceFacts() throws Exception {
        launch(true);
        assertEquals("2.6.5", call("getAppVersionNumber"));
        assertEquals("US", call("getCountryShortName"));
        assertEquals("en", call("getDeviceLanguage"));
        // IMEI is read only up to API 28; there is no Play Store for the AAID.
        assertEquals("", call("getIMEIId"));
        assertEquals("", call("getAAID"));
        // Only the OAID's length is asserted, not its value.
        assertEquals(36, ((String) call("getOAID")).length());
        assertEquals(true, call("checkDeviceAuthority 0"));
        assertEquals(false, call("checkDeviceAuthority 1"));
    }

    @Test
    public void localNotificationShowsWhenTheAlarmFiresOnlyWithTheAppInTheBackground() throws Exception {
        launch(true);
        Context app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // The arguments are the text and a delay in seconds: 60 becomes an alarm about 60000 ms
        // from now, within the 5000 ms slack allowed below.
        call("addLocalNotication 体力已回满 60");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 5000);

        // Makes the player activity the top task, which the app reads as being in the foreground.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(app, LTUnityPlayerActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(front));
        // Firing the alarm's PendingIntent plays the part of AlarmManager; with the app in front,
        // no notification is posted.
        alarm.operation.send();
        LTStartExample.idle(50);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // An empty task list counts as background, so the same alarm now posts a notification.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of());
        alarm.operation.send();
        LTStartExample.idle(50);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("体力已回满", shadowOf(shown).getContentText());
        // The notification is ongoing, and tapping it opens Splash, which starts the game.
        assertTrue(shadowOf(shown).isOngoing());
        assertEquals("com.lanvanix.hsahc.Splash",
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void nativeBrowserOpensTheUrl() {
        LTUnityPlayerActivity activity = launch(true).get();
        LTUnityCallNative.openNativeBrowser("https://example.com/event?id=3");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        LTWebViewActivity browser = Robolectric.buildActivity(LTWebViewActivity.class, intent).setup().get();
        // The first child of the content frame is the WebView that the activity set as its view.
        WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/event?id=3", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void adEventsReachTheAdSdkWithTheirParameters() throws Exception {
        launch(true);
        call("eventToutiaoCustomizeEvent open_shop shop_id gems");
        call("eventCompleteTutorial t1");
        // Events arrive in call order, each logged as its name, a space and its JSON parameters.
        assertEquals("open_shop {\"shop_id\":\"gems\"}\ncomplete_tutorial {\"tutorial_id\":\"t1\"}\n", logOf("ToutiaoAnalytics"));
    }

    @Test
    public void adjustGettersAnswerTheSettingsFile() {
        launch(true);
        // The expected values are the ones in this package's adjust resources; the secret is
        // compared as parsed longs.
        assertEquals("hsahc2tokenx", LTUnityCallNative.getAdjustAppToken());
        assertArrayEquals(new long[] {1, 1428693951L, 1728734567L, 398761423L, 1930587726L}, LTUnityCallNative.getAdjustAppSecret());
        // Index 2 of the event names array.
        assertEquals("purchase", LTUnityCallNative.getAdjustEventNames()[2]);
        assertEquals("hsahc2track", LTUnityCallNative.getAdjustDefaultTracker());
    }
}

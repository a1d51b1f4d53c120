/*
 * Robolectric tests that start LTUnityPlayerActivity through LTStartExample.launch, whose argument
 * is whether the privacy screen is agreed to. They then check what the activity passes on to
 * LTGlobal, LTUnityCallNative and LTTool. Messages to the game, and the player's pause and resume,
 * are read back from what the UnityPlayer stub prints, through printed() and reachedUnity(); the
 * activity's own log lines are read through ShadowLog. LTGlobal and LTTool hold static state
 * shared by the activity, the helpers and these tests, so a test that changes such state puts it
 * back before it ends.
 */
package com.lt.framework;

import static com.lt.framework.LTStartExample.launch;
import static com.lt.framework.LTStartExample.printed;
import static com.lt.framework.LTStartExample.reachedUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.net.Uri;
import android.provider.Settings;
import android.view.DisplayCutout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LTUnityPlayerActivityTest {
    /**
     * Exact log message the activity writes under LTFramework when the OAID SDK reports a
     * successful start; the tests expect it after agreeing and not after refusing.
     */
    private static final String OAID_INIT = "移动安全联盟SDK初始化结果:true";

    /**
     * Compares whole messages with equals, so a log line that only contains this text does not
     * count, and only the LTFramework tag is searched.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LTFramework")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchFromSplashHandsTheActivityToTheHelpersAndRegistersTheChannel() {
        LTUnityPlayerActivity activity = launch(true).get();
        // The UnityPlayer stub sets currentActivity in its constructor, so this shows the activity
        // built its player with itself as the context.
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals("jiuyou", LTGlobal.channelName);
        assertEquals("2.6.5", LTUnityCallNative.getAppVersionNumber());
    }

    @Test
    public void agreeingStoresConsentAndInitialisesTheOAIDSdkAndALaterStartSkipsTheScreen() {
        LTUnityPlayerActivity activity = launch(true).get();
        assertTrue(activity.isUserAgreedPrivacy());
        assertTrue(logged(OAID_INIT));
        // The stubbed OAID SDK hands back a random id made once per process, so any non-empty
        // value shows its listener ran.
        assertFalse(LTUnityCallNative.getOAID().isEmpty());

        // A second activity, built with no privacy choice, must find the consent the first one
        // stored and so start no screen for result.
        ActivityController<LTUnityPlayerActivity> again = Robolectric.buildActivity(LTUnityPlayerActivity.class).setup();
        assertNull(shadowOf(again.get()).getNextStartedActivityForResult());
    }

    @Test
    public void refusingClosesTheAppWithoutConsent() {
        LTUnityPlayerActivity activity = launch(false).get();
        // Refusing finishes the activity and never starts the OAID SDK, so no consent is stored
        // and the success line is absent.
        assertTrue(activity.isFinishing());
        assertFalse(activity.isUserAgreedPrivacy());
        assertFalse(logged(OAID_INIT));
    }

    @Test
    public void unityPausesWithTheActivityExceptDuringAPurchase() {
        ActivityController<LTUnityPlayerActivity> controller = launch(true);
        // Outside a purchase, pause and resume go straight to the player, printed as two
        // consecutive lines, and no NativeOnPause message is sent.
        controller.pause().resume();
        assertTrue(printed().contains("UnityPlayer.pause\nUnityPlayer.resume"));
        assertFalse(printed().contains("NativeOnPause"));

        // While a purchase is under way, pause is sent to the game as NativeOnPause instead of
        // pausing the player, and resume is sent as NativeOnResume.
        LTGlobal.isPurchasing = true;
        controller.pause();
        assertTrue(reachedUnity("NativeOnPause()"));
        controller.resume();
        assertTrue(reachedUnity("NativeOnResume()"));
        // split with limit -1 keeps the trailing empty piece, so n occurrences give n+1 pieces;
        // the single pause from the first round gives 2 pieces, hence 1, showing the purchase
        // pause never reached the player.
        assertEquals(1, printed().split("UnityPlayer.pause", -1).length - 1);
        // isPurchasing is static and would otherwise carry into later tests.
        LTGlobal.isPurchasing = false;
    }

    @Test
    public void deepLinksAtStartAndThroughNewIntentReachUnityOnEnterGame() {
        ActivityController<LTUnityPlayerActivity> controller = launch(true);
        // The link arrives after start as a new intent; its gotoUI path picks the game method, and
        // its param value, shop, becomes the argument once enterGame runs.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("hsahc://game/gotoUI?param=shop")));
        LTUnityCallNative.enterGame(1001, 5, "Player", "http://localhost", "1", false);
        assertTrue(reachedUnity("GotoUI(shop)"));
        assertEquals("http://localhost/", LTGlobal.ServerHost);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hsahc://game/gotoActivity/gotoUI"));
        // Here the link is the starting intent of a fresh activity rather than a new intent.
        Robolectric.buildActivity(LTUnityPlayerActivity.class, link).setup();
        LTUnityCallNative.enterGame(1001, 5, "Player", "http://localhost/", "1", false);
        // Both words in the path: gotoActivity wins; no param gives "".
        assertTrue(reachedUnity("GotoActivity()"));
    }

    @Test
    public void permissionResultsFireTheRegisteredListenersOnce() {
        LTUnityPlayerActivity activity = launch(true).get();
        final List<Boolean> results = new ArrayList<>();
        LTTool.RequestPermissionCompleteListener listener = new LTTool.RequestPermissionCompleteListener() {
            public void requestComplete(boolean succeed) {
                results.add(succeed);
            }
        };
        String phone = Manifest.permission.READ_PHONE_STATE;
        LTTool.registerPermissionRequestComplete(phone, listener);
        assertFalse(LTTool.hasPermission(phone));
        LTTool.requestDynamicPermission(new String[] {phone});
        // The helper requests through the current activity with request code 1334, the code the
        // results below are delivered with.
        assertEquals(1334, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1334, new String[] {phone}, new int[] {PackageManager.PERMISSION_DENIED});
        // The second result, a grant, adds nothing: the listener fired once on the first result,
        // so results stays [false].
        activity.onRequestPermissionsResult(1334, new String[] {phone}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(false), results);
        LTTool.unRegisterPermissionRequestComplete(phone);

        // A permission already granted fires at once, without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(phone);
        LTTool.registerPermissionRequestComplete(phone, listener);
        // With the permission already granted, the request calls the listener with true at once
        // and asks nothing, giving [false, true].
        LTTool.requestDynamicPermission(new String[] {phone});
        assertEquals(List.of(false, true), results);
        assertTrue(LTTool.hasPermission(new String[] {phone}));
        LTTool.unRegisterPermissionRequestComplete(phone);
    }

    @Test
    public void missingPermissionDialogCancelsOrOpensTheAppSettings() {
        LTUnityPlayerActivity activity = launch(true).get();
        final List<String> calls = new ArrayList<>();
        LTTool.OnYesListener yes = new LTTool.OnYesListener() {
            public void onYes(DialogInterface dialog) {
                calls.add("yes");
            }
        };
        LTTool.OnNoListener no = new LTTool.OnNoListener() {
            public void onNo(DialogInterface dialog, ArrayList<String> missPermissions) {
                calls.add("no " + missPermissions);
            }
        };
        ArrayList<String> missing = new ArrayList<>(List.of(Manifest.permission.READ_PHONE_STATE));
        // Null and empty texts are accepted; the negative button calls the OnYesListener and
        // starts no activity.
        LTTool.showMissingPermissionDialog(null, "", null, null, missing, yes, no);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        LTStartExample.idle(50);
        assertEquals(List.of("yes"), calls);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Even with empty or null texts, the positive button reads 设置, and the dialog cannot be
        // cancelled by back or an outside tap.
        LTTool.showMissingPermissionDialog("", null, "", "", missing, yes, no);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("设置", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LTStartExample.idle(50);
        // The positive button passes the missing list to the OnNoListener, so the call reads "no
        // [android.permission.READ_PHONE_STATE]", and it opens the details settings for the app's
        // own package.
        assertEquals(List.of("yes", "no " + missing), calls);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lanvanix.hsahc", settings.getDataString());
    }

    @Test
    public void safeAreaComesFromTheCapturedCutoutWithAMisreportedTopOrBottomSwappedIntoLeft() {
        LTUnityPlayerActivity activity = launch(true).get();
        // With no cutout captured, the safe area is the empty string.
        assertEquals("", LTUnityCallNative.getAndroidScreenSafeArea());
        // The cutout is read from the activity's field on each call, so setting it changes the
        // next result; Insets.of takes left, top, right, bottom, the same order as the answer.
        activity.displayCutout = new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null);
        // A nonzero top is swapped into left: top 80 gives "80,0,0,0".
        assertEquals("80,0,0,0", LTUnityCallNative.getAndroidScreenSafeArea());
        activity.displayCutout = new DisplayCutout(Insets.of(10, 0, 5, 90), null, null, null, null);
        // With top 0, a nonzero bottom is swapped with left: left 10 and bottom 90 become
        // "90,0,5,10", and right stays 5.
        assertEquals("90,0,5,10", LTUnityCallNative.getAndroidScreenSafeArea());
        activity.displayCutout = new DisplayCutout(Insets.of(0, 70, 0, 90), null, null, null, null);
        // When top and bottom are both set, only top is swapped: top 70 moves to left and bottom
        // 90 stays, giving "70,0,0,90".
        assertEquals("70,0,0,90", LTUnityCallNative.getAndroidScreenSafeArea());
    }
}

/*
 * Static bridge that Unity script code calls into. It keeps the game activity and up to four
 * optional service objects in static fields, which the activity sets at startup, and forwards each
 * call to the matching service. When a service field is null, the forwarding method falls back to
 * a fixed default, such as true, an empty string, -1 or null, or does nothing. Methods that
 * dereference `activity` need setActivity to have run first. Login and game-entry calls write the
 * server host and player data into LTGlobal, where other framework code reads them.
 */
package com.lt.framework;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lanvanix.hsahc.R;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;

public class LTUnityCallNative {
   /**
    * Set by LTUnityPlayerActivity.onCreate; any method here that dereferences it throws a
    * NullPointerException if called before then.
    */
   static private LTUnityPlayerActivity activity;
   /**
    * Optional channel service; most login, payment and account calls below go through it and fall
    * back to a default when it is null.
    */
   static private LTThirdpartyService thirdpartyService;
   static private LTAdAnalyzeService adAnalyzeService;
   static private LTAdjustService adAdjustService;
   static private LTRateService rateService;

   private static String SHAREDPREFERENCE_NAME = "SP";
   private static String SP_KEY_REQUEST_PERMISSION = "RequestPermission";
  /**
   * Identifier supplied by the game through setUDID and returned unchanged by getUDID; empty until
   * then.
   */
  private static String udid = "";

   static private String[] requiredPermission = {Manifest.permission.READ_PHONE_STATE};

   public static void setActivity(LTUnityPlayerActivity unityPlayerActivity){
       activity = unityPlayerActivity;
   }
   static void setThirdpartyService(LTThirdpartyService service){
       thirdpartyService = service;
   }
   static void setAdAnalyzeService(LTAdAnalyzeService service){
      adAnalyzeService = service;
   }
   static void setAdjustService(LTAdjustService service){adAdjustService = service;}
   static void setRateService(LTRateService service){rateService = service;}


   public static void enterGame(int uid, int playerLevel, String playerName, String ServerHost, String serverID, boolean isDebug){
       if(ServerHost.charAt(ServerHost.length() -1) == '/') {
           LTGlobal.ServerHost = ServerHost;
       }else{
           LTGlobal.ServerHost = ServerHost + '/';
       }
       LTGlobal.uid = uid;
       LTGlobal.playerLevel = playerLevel;
       LTGlobal.playerName = playerName;
       LTGlobal.isDebug = isDebug;

       // The flags and param come from the activity's handleDeepLinkData, so a link opened before
       // login is acted on when the player enters the game. gotoActivity takes precedence when
       // both flags are set.
       if(LTGlobal.gotoActivity){
         LTTool.gotoActivity(LTGlobal.param);
       }else if(LTGlobal.gotoUI){
         LTTool.gotoUI(LTGlobal.param);
       }

       if(thirdpartyService != null) {
           thirdpartyService.enterGame(uid, playerLevel, playerName, ServerHost, serverID, isDebug);
       }
   }

   /**
    * Returns the versionName of the installed package, or an empty string if the lookup throws.
    */
   public static String getAppVersionNumber(){
       PackageManager manager = activity.getPackageManager();
       try {
           PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
           return info.versionName;
       }catch (Exception e){
           e.printStackTrace();
       }
       return "";
   }


    public static boolean isRateEnabled(){
       if(thirdpartyService != null){
           return  thirdpartyService.isRateEnabled();
       }
       return true;
    }
    /**
     * Delegates to the rate service when one is set. Otherwise it opens this package's store
     * listing in a new task, and if no store app can handle the intent, the exception is only
     * printed.
     */
    public static void goToRate(){
       if(rateService != null){
           rateService.gotoRate();
       }else {
           try {
               Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
               Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
               goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               activity.startActivity(goToMarket);
           } catch (Exception e) {
               e.printStackTrace();
           }
       }
    }

    /**
     * Country code from the current configuration locale, e.g. 'US'; it is an empty string when
     * the locale carries no country.
     */
    public static String getCountryShortName() {
        return activity.getResources().getConfiguration().locale.getCountry();
    }

   /**
    * The Play services advertising-ID lookup blocks, so this must not run on the main thread. IO
    * or Play services errors are logged, and an empty string is returned.
    */
   public static String getAAID() {
       AdvertisingIdClient.Info adInfo = null;
       try {
           adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
       } catch (IOException i) {
           Log.e("LTFramework", "AAID IO异常");
       } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException g) {
           Log.e("LTFramework", "获取AAID异常");
       }
       if (adInfo != null) {
           return adInfo.getId();
       }
       return "";
   }


    public static String getDeviceLanguage() {
        return activity.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The purchasing flag is raised only when a channel service exists. While it is set, the
     * activity's onPause leaves the Unity player running and calls LTTool.nativePause instead.
     */
    public static void purchase(String productId, String orderID, String serverId, int price) {
        if(thirdpartyService != null) {
            LTGlobal.isPurchasing = true;
            thirdpartyService.purchase(productId, orderID, serverId, price);
        }
    }

    public static void restorePurchase() {
       if(thirdpartyService != null) {
           thirdpartyService.restorePurchase();
       }
    }

    public static void deleteTicket(String ticket) {
      if(thirdpartyService != null) {
          thirdpartyService.deleteTicket(ticket);
      }
    }

    public static void clearTickets() {
        if(thirdpartyService != null) {
            thirdpartyService.clearTickets();
        }
    }

    public static boolean showNativeQuitDialog() {
       if(thirdpartyService != null) {
          return thirdpartyService.showNativeQuitDialog();
       }
       return true;
    }

    /**
     * Only device type 0 is handled, and it reports whether notifications are enabled for the app;
     * any other value returns false.
     */
    public static boolean checkDeviceAuthority(int deviceType) {
        if(0 == deviceType) {
            return NotificationManagerCompat.from(activity).areNotificationsEnabled();
        }
        return false;
    }

    public static String getPushToken() {
        return LTGlobal.pushToken;
    }

    /**
     * delaySeconds is a delay in seconds. For example, 3600 fires one hour after the call.
     */
    public static void addLocalNotication(String notificationText, int delaySeconds){
        // The target time is now plus delaySeconds; a negative delay gives a time in the past,
        // which AlarmManager fires right away.
        Calendar targetCalender = Calendar.getInstance();
        targetCalender.setTimeInMillis(System.currentTimeMillis());
        // delaySeconds 秒后通知
        targetCalender.add(Calendar.SECOND, delaySeconds);
        // 注册广播
        Activity unityActivity = UnityPlayer.currentActivity;
        Intent intent = new Intent(unityActivity, LTNotificationReceiver.class);
        intent.setClass(unityActivity, LTNotificationReceiver.class);

        // The data URI takes part in intent matching. With the same receiver class, the same data
        // and request code 0, every call resolves to the same PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its extras. A new call therefore replaces the previously
        // scheduled notification rather than adding a second one.
        intent.setData(Uri.parse(unityActivity.getString(R.string.app_name)));
        intent.putExtra("msg", "play_hskay");
        intent.putExtra("content", notificationText);


        PendingIntent pendingIntent = PendingIntent.getBroadcast(unityActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) unityActivity.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; set() is inexact on modern API
        // levels, so delivery may be deferred.
        if(am != null) {
            am.set(AlarmManager.RTC_WAKEUP, targetCalender.getTimeInMillis(), pendingIntent);
        }
    }


    /**
     * Normalises the host into LTGlobal the same way enterGame does, then starts the channel login
     * and refreshes cutout tracking.
     */
    public static void thirdpartAuthorize(String strSign, String ServerHost) {
       if(ServerHost.charAt(ServerHost.length() -1) == '/') {
           LTGlobal.ServerHost = ServerHost;
       }else{
           LTGlobal.ServerHost = ServerHost + '/';
       }
       if(thirdpartyService != null) {
           thirdpartyService.login(strSign, ServerHost);
       }
       // Each call replaces the activity's orientation listener with a new one.
       activity.registerOrientationChangeListener();
    }

    public static void continueTicket(String ticket) {

    }

    public static void createRole(String strRoleId, String strRoleName) {
       if (thirdpartyService != null) {
           thirdpartyService.createRole(strRoleId, strRoleName);
       }
    }

    public static void logout() {
        if (thirdpartyService != null) {
            thirdpartyService.logout();
        }
    }

    /**
     * Returns -1 when no channel service is set.
     */
    public static int getChannelID() {
        if (thirdpartyService != null) {
            return thirdpartyService.getChannelID();
        }
        return -1;
    }

    public static String getChannelName() {
        if (thirdpartyService != null) {
            return  thirdpartyService.getChannelName();
        }
        return "";
    }

    public static boolean useChannelAntiAddictionAndRealName() {
        if(thirdpartyService != null) {
            return  thirdpartyService.useChannelAntiAddictionAndRealName();
        }
        return false;
    }

    public static boolean  canAutoLogin(String open_id) {
        if(thirdpartyService != null) {
            return  thirdpartyService.canAutoLogin(open_id);
        }
        return true;
    }

    public static int getChannelLoginType() {
      return 0;
    }

    public static void gameAutoLoginWithCachedAccount() {
        if(thirdpartyService != null) {
            thirdpartyService.gameAutoLoginWithCachedAccount();
        }
    }

    public static boolean getChatEnabled() {
        if(thirdpartyService != null) {
            return thirdpartyService.getChatEnabled();
        }
        return true;
    }

    /**
     * Yields a value only on API 28 and below; on newer versions, or with no TelephonyManager, the
     * result stays empty. With READ_PHONE_STATE granted it prefers the telephony device ID and
     * falls back to ANDROID_ID when that is null; without the permission it uses ANDROID_ID
     * directly.
     */
    public static String getIMEIId() {
        String deviceId = "";
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != telephonyManager) {
                int permissionCheck = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    deviceId = telephonyManager.getDeviceId() != null ? telephonyManager.getDeviceId() : Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    deviceId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                Log.i("LTFramework", "IMEI = : " + deviceId);
            }
        }

        return deviceId;
    }

    public static String getOAID(){
        return LTOAIDTool.getOAID();
    }

    public static void   setUDID(String csUDID){
       udid = csUDID;
    }
    public static String getUDID() {
        return udid;
    }

    /**
     * The adjust getters return an empty string or null without the adjust service, so callers
     * must handle null for the secret, event names and default tracker.
     */
    public static String getAdjustAppToken(){
        if(adAdjustService != null){
         return adAdjustService.getAdjustAppToken();
        }
        return "";
    }


    public static long[] getAdjustAppSecret(){
        if(adAdjustService != null){
            return adAdjustService.getAdjustAppSecret();
        }
        return null;
    }


    public static String[] getAdjustEventNames(){
        if(adAdjustService != null){
         return adAdjustService.getAdjustEventNames();
        }
        return null;
    }


    public static String getAdjustDefaultTracker(){
        if(adAdjustService != null){
           return adAdjustService.getAdjustDefaultTracker();
        }
        return null;
    }

    /**
     * Reports the cached cutout's safe insets in pixels as 'left,top,right,bottom'. The result is
     * empty below API 28 or when the activity recorded no cutout.
     */
    public static String getAndroidScreenSafeArea() {
        String str_safe_area = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (activity.displayCutout != null) {
                Log.d("getSafeArea", "getBoundingRects:" + activity.displayCutout.getBoundingRects());
                int insetLeft   = activity.displayCutout.getSafeInsetLeft();
                int insetTop    = activity.displayCutout.getSafeInsetTop();
                int insetRight  = activity.displayCutout.getSafeInsetRight();
                int insetBottom = activity.displayCutout.getSafeInsetBottom();
                // An inset larger than left is moved into the left slot. Top is checked first, so
                // at most one swap happens: left=0, top=84, right=0, bottom=0 gives '84,0,0,0'.
                if (insetTop > insetLeft) {
                    Log.d("getSafeArea", "wrong display cutout, swap top and left");
                    // An XOR swap exchanges the two ints without a temporary; it works because
                    // they are separate variables.
                    insetTop = insetTop ^ insetLeft;
                    insetLeft = insetTop ^ insetLeft;
                    insetTop = insetTop ^ insetLeft;
                } else if (insetBottom > insetLeft) {
                    Log.d("getSafeArea", "wrong display cutout, swap bottom and left");
                    insetBottom = insetBottom ^ insetLeft;
                    insetLeft = insetBottom ^ insetLeft;
                    insetBottom = insetBottom ^ insetLeft;
                }
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                str_safe_area = String.format(Locale.ENGLISH, "%d,%d,%d,%d", insetLeft, insetTop, insetRight, insetBottom);
                Log.d("getSafeArea", "getSafeInset:" + str_safe_area);
            }
        }
        return str_safe_area;
    }

    /**
     * The activity calls this once consent is stored, or when the cloud-game channel skips the
     * dialog. It starts the OAID SDK first and then notifies the channel service.
     */
    public static void userAgreedPrivacyAgreement() {
        LTOAIDTool.mdidSdkInit();
        if(thirdpartyService != null) {
            thirdpartyService.userAgreedPrivacyAgreement();
        }
    }

    public static boolean getBindMobileEnabled() {
       if(thirdpartyService != null) {
          return thirdpartyService.getBindMobileEnabled();
       }
       return true;
    }

    public static void versionForceUpdateJump() {
        if(thirdpartyService != null) {
            thirdpartyService.versionForceUpdateJump();
        }
    }

    public static void openNativeBrowser(String strUrl) {
        Bundle mbundle = new Bundle();
        mbundle.putString("TITLE", "");
        if(getChannelName().equals("lt_cloud_game")) {
            mbundle.putString("URL", strUrl + (strUrl.contains("?") ? "&" : "?") + "isCloudGame=1");
        } else {
            mbundle.putString("URL", strUrl);
        }
        Intent intent = new Intent(activity, LTWebViewActivity.class);
        intent.putExtras(mbundle);
        activity.startActivity(intent);
    }

    /**
     * Each event method below forwards to the ad-analysis service, and the event is dropped when
     * that service is not set.
     */
    public static void eventRegister(String channel, boolean isSuccess) {
        if(adAnalyzeService != null) {
            adAnalyzeService.eventRegister(channel, isSuccess);
        }
    }

    public static void eventLogin(String channel, boolean isSuccess) {
        if(adAnalyzeService != null) {
            adAnalyzeService.eventLogin(channel, isSuccess);
        }
    }

    public static void eventSetUserId(String userId) {
        if(adAnalyzeService != null) {
            adAnalyzeService.eventSetUserId(userId);
        }
    }

    public static void eventPurchase(String productID, String productName, String currencyCode, float price, boolean debug_mode){
        if(adAnalyzeService != null) {
            adAnalyzeService.eventPurchase(productID, productName, currencyCode, price, debug_mode);
        }
    }

    public static void eventUserLevelUpgrade(int newLevel) {
        if(adAnalyzeService != null) {
            adAnalyzeService.eventUserLevelUpgrade(newLevel);
        }
    }

    public static void eventCompleteTutorial(String tutorial_id) throws JSONException {
        if(adAnalyzeService != null) {
            adAnalyzeService.eventCompleteTutorial(tutorial_id);
        }
    }

    public static void eventToutiaoCustomizeEvent(String eventName, String jsonKey, String jsonValue) {
        if(adAnalyzeService != null) {
            adAnalyzeService.eventToutiaoCustomizeEvent(eventName, jsonKey, jsonValue);
        }
    }
}

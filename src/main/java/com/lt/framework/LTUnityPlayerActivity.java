/*
 * Game activity that wires up the native bridge, gates startup on stored privacy consent, and
 * keeps Unity running during purchases. onCreate hands itself to the static helpers and installs
 * the service objects. onStart then checks consent once: it either reports agreement at once or
 * launches the agreement screen, whose answer onActivityResult handles. Deep-link data is parsed
 * into LTGlobal for enterGame to act on. The display cutout is cached when the window attaches and
 * refreshed by an orientation listener, for the bridge's safe-area query.
 */
package com.lt.framework;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.OrientationEventListener;
import android.view.WindowInsets;

import androidx.core.app.ActivityCompat;

import com.adjust.sdk.imei.AdjustImei;
import com.adjust.sdk.oaid.AdjustOaid;
import com.lanvanix.hsahc.UnityPlayerActivity;

public class LTUnityPlayerActivity  extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Read by LTUnityCallNative.getAndroidScreenSafeArea; it is null below API 28, before the
     * window attaches, or when the display has no cutout.
     */
    public DisplayCutout displayCutout;
    String SHAREDPREFERENCE_NAME = "SP";
    String SP_KEY_AGREEMENT_NOT_ACCEPT = "SP";

    /**
     * Records that onPause took the native path, so that onResume calls LTTool.nativeResume once
     * to match it.
     */
    boolean nativePauseCalled = false;
    OrientationEventListener orientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity and the services with the static bridge; bridge calls that
        // depend on them must not happen before this point.
        LTUnityCallNative.setActivity(this);
        LTTool.setActivity(this);
        LTOAIDTool.setActivity(this);
        LTUnityCallNative.setThirdpartyService(new LTJiuyouService(this));
        LTUnityCallNative.setAdAnalyzeService(new LTToutiaoService());
        LTUnityCallNative.setAdjustService(new LTAdjustSettings(this));
        // Cached only after the channel service is installed; read any earlier, it would be an
        // empty string.
        LTGlobal.channelName = LTUnityCallNative.getChannelName();
        AdjustOaid.readOaid();
        AdjustImei.readImei();
        handleDeepLinkData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkUserAgreement();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLinkData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While LTGlobal.isPurchasing is set, Unity is not paused; LTTool.nativePause runs
        // instead, and the flag records this.
        if (canUnityBePause()) {
            mUnityPlayer.pause();
        } else {
            nativePauseCalled = true;
            LTTool.nativePause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (canUnityBePause()) {
            mUnityPlayer.resume();
        }
        if (nativePauseCalled) {
            nativePauseCalled = false;
            LTTool.nativeResume();
        }
        // On API 27 and above, the orientation is reset to sensor landscape on every resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the sensor callbacks before the activity is destroyed.
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 权限请求的请求码
        if (requestCode == 1334) {
            Log.v("LTFramework","授权结果如下：");
            // Each granted or denied permission is reported to LTTool on its own; results for
            // other request codes are ignored.
            for (int i = 0; i < grantResults.length; i++) {
                String permisson = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("LTFramework", "允许" + permisson);
                    LTTool.tryToFirePermissionRequestCompleteEvent(permisson, true);
                } else {
                    Log.v("LTFramework", "拒绝" + permisson);
                    LTTool.tryToFirePermissionRequestCompleteEvent(permisson, false);
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Root insets exist only once the view is attached, so the cutout is read here rather than
        // in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                displayCutout = windowInsets.getDisplayCutout();
            }
        }
    }
    int CHECK_USER_AGREEMENT_REQUEST_CODE = 1024;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data, such as a back press, records no consent and leaves the activity
        // open; because the check runs only once per instance, the screen is not shown again.
        if (requestCode == CHECK_USER_AGREEMENT_REQUEST_CODE && data != null) {
            Boolean isAgreed = data.getBooleanExtra("result", false);
            if(isAgreed) {
                SharedPreferences shared = getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                // Storing false under the not-accepted key marks consent; isUserAgreedPrivacy
                // treats a missing key as not agreed.
                editor.putBoolean(SP_KEY_AGREEMENT_NOT_ACCEPT, false);
                editor.apply();

                LTUnityCallNative.userAgreedPrivacyAgreement();
            }
            else {
                // Declining closes the activity.
                this.finish();
            }
        }
    }

    public void registerOrientationChangeListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (orientationListener != null) {
                orientationListener.disable();
            }
            orientationListener = new OrientationEventListener(this.getApplicationContext()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
                    if (windowInsets != null) {
                        displayCutout = windowInsets.getDisplayCutout();
                    }
                }
            };
            orientationListener.enable();
        }
    }

    public boolean canUnityBePause() {
        return !LTGlobal.isPurchasing;
    }

    /**
     * A path containing 'gotoActivity' or 'gotoUI' sets the matching flag, and a path with neither
     * clears both. The 'param' query value is stored, or an empty string when it is absent:
     * '...?param=42' stores '42'.
     */
    public void handleDeepLinkData(){
        Uri uri = getIntent().getData();
        if (uri != null) {
            Log.d("LTFramework","url: " +uri.toString());
            Log.d("LTFramework","scheme: " +uri.getScheme());
            Log.d("LTFramework","host: " +uri.getHost());
            Log.d("LTFramework","port: " +uri.getPort());
            String path = uri.getPath();
            if(path != null) {
              LTGlobal.gotoActivity = path.contains("gotoActivity");
              LTGlobal.gotoUI = path.contains("gotoUI");
            }
            Log.d("LTFramework","path: " +path);
            String query = uri.getQuery()==null?"":uri.getQuery();
            Log.d("LTFramework","query: " +query);

            LTGlobal.param = uri.getQueryParameter("param");
            if(LTGlobal.param == null){
                LTGlobal.param = "";
            }
            Log.d("LTFramework","param: " + LTGlobal.param);
         }
    }
    public boolean isUserAgreedPrivacy() {
        SharedPreferences shared = getSharedPreferences(SHAREDPREFERENCE_NAME, MODE_PRIVATE);
        Boolean isNotAgree = shared.getBoolean(SP_KEY_AGREEMENT_NOT_ACCEPT, true);
        return !isNotAgree;
    }
    /**
     * Runs once per activity instance even though onStart repeats. Prior consent or the cloud-game
     * channel skips the agreement screen and reports agreement straight away.
     */
    private void checkUserAgreement() {
        if (userAgreementChecked) {
            return;
        }
        userAgreementChecked = true;

        String channelName = LTUnityCallNative.getChannelName();
        boolean isCloudGame = channelName != null ? channelName.equals("lt_cloud_game") : false;
        if (isUserAgreedPrivacy() || isCloudGame) {
            LTUnityCallNative.userAgreedPrivacyAgreement();
            return;
        }
        startActivityForResult(new Intent(this, LTUserAgreementActivity.class), CHECK_USER_AGREEMENT_REQUEST_CODE);
    }
    /**
     * Guard for checkUserAgreement; it resets only when the activity is recreated.
     */
    boolean userAgreementChecked = false;
}

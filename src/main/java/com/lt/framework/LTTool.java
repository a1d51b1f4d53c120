/*
 * Static helper between the native side and Unity: it forwards named events to the Unity
 * GameObject "LTNativeCallUnity", runs permission checks and requests with per-permission
 * completion listeners, shows a missing-permission dialog, and builds query strings and JSON
 * objects. setActivity must be called first, because the permission and dialog methods use the
 * stored activity. requestDynamicPermission fires listeners at once for permissions already
 * granted. Outcomes that arrive later go through tryToFirePermissionRequestCompleteEvent.
 */
package com.lt.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class LTTool {
    private static final String SEND_TO_UNITY_OBJECT = "LTNativeCallUnity";

    private static LTUnityPlayerActivity activity;

    public static void setActivity(LTUnityPlayerActivity activity) {
        LTTool.activity = activity;
    }

    /**
     * 发消息给Unity
     * @param methodName C#方法名
     * @param param 参数
     */
    public static void unitySendMessage(String methodName, String param) {
        Log.e("LTFramework", param);
        // UnitySendMessage calls methodName on the GameObject named by SEND_TO_UNITY_OBJECT, with
        // param as its single string argument. Every parameter is first logged at error level.
        UnityPlayer.UnitySendMessage(SEND_TO_UNITY_OBJECT, methodName, param);
    }
    public static void quitApplication() {
        unitySendMessage("QuitApplication", "");
    }

    public static void gotoActivity(String activityTag) {
        unitySendMessage("GotoActivity", activityTag);
    }

    public static void gotoUI(String uiTag) {
        unitySendMessage("GotoUI", uiTag);
    }

    public static void checkUnFinishedTickets(String json) {
        unitySendMessage("CheckUnFinishedTickets", json);
    }

    public static void hasZeroUnFinishedPurchase(String json) {
        unitySendMessage("HasZeroUnFinishedPurchase", json);
    }

    public static void thirdpartyAuthorizeSucceed(String json) {
        unitySendMessage("ThirdpartyAuthorizeSucceed", json);
    }

    public static void thirdpartyAuthorizeFailed(String json) {
        unitySendMessage("ThirdpartyAuthorizeFailed", json);
    }

    public static void purchaseFailed(String reason) {
        // Each purchase outcome clears LTGlobal.isPurchasing before notifying Unity.
        LTGlobal.isPurchasing = false;
        unitySendMessage("PurchaseFailed", reason);
    }

    public static void sendVerifyDataToServerSucceed(String orderID) {
        LTGlobal.isPurchasing = false;
        unitySendMessage("SendVerifyDataToServerSucceed", orderID);
    }

    public static void sendVerifyDataToServerFailed(String orderID) {
        LTGlobal.isPurchasing = false;
        unitySendMessage("SendVerifyDataToServerFailed", orderID);
    }

    public static void nativePause() {
        unitySendMessage("NativeOnPause", "");
    }

    public static void nativeResume() {
        unitySendMessage("NativeOnResume", "");
    }

    public static void nativeLog(String info) {
        unitySendMessage("NativeLog", info);
    }

    public static final String QSTRING_EQUAL = "=";
    public static final String QSTRING_SPLIT = "&";

    public static boolean hasPermission(String permissionID) {
        return PermissionChecker.checkSelfPermission(activity, permissionID) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(String [] permissions) {
        // An empty array counts as all granted; otherwise the first permission that is not granted
        // returns false.
        if (permissions.length == 0) return true;
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static void requestDynamicPermission(String[] permissions) {
        ArrayList<String> needPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            // Both branches below queue the permission, so every permission not yet granted is
            // requested whether or not a rationale would be shown. Granted ones fire their
            // listeners with true at once.
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                Log.v("LTFramework", permission + "未批准");
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    Log.v("LTFramework", permission + "用户拒绝了，弹出说明窗口");
                    needPermissionList.add(permission);
                } else {
                    Log.v("LTFramework", permission + "可以请求");
                    needPermissionList.add(permission);
                }
            } else {
                Log.v("LTFramework", permission + "已批准");
                tryToFirePermissionRequestCompleteEvent(permission, true);
            }
        }
        if (needPermissionList.size() > 0) {
            String[] permissionRequest = new String[needPermissionList.size()];
            needPermissionList.toArray(permissionRequest);
            // All queued permissions go into one request under code 1334. If none are queued, no
            // request is made.
            ActivityCompat.requestPermissions(activity, permissionRequest, 1334);
        }
    }

    /**
     * Listeners for each permission name. permissionListenersFired records whether that
     * permission's set has fired, and both maps gain and lose keys together.
     */
    private final static Map<String, HashSet<RequestPermissionCompleteListener>> permissionListeners
            = new HashMap<>();
    private final static Map<String, Boolean> permissionListenersFired = new HashMap<>();

    public static void registerPermissionRequestComplete(String permission, RequestPermissionCompleteListener listener) {
        // Later registrations join the existing set without resetting its fired flag, so a
        // listener added after firing is not called until unRegister clears the entry. The HashSet
        // keeps a listener registered twice only once.
        if (permissionListeners.containsKey(permission)) {
            permissionListeners.get(permission).add(listener);
        } else {
            HashSet<RequestPermissionCompleteListener> values = new HashSet<>();
            values.add(listener);
            permissionListeners.put(permission, values);
            permissionListenersFired.put(permission, false);
        }
    }

    public static void unRegisterPermissionRequestComplete(String permission) {
        permissionListeners.remove(permission);
        permissionListenersFired.remove(permission);
    }

    public static void tryToFirePermissionRequestCompleteEvent(String permission, boolean succeed) {
        if (permissionListeners.containsKey(permission)) {
            HashSet<RequestPermissionCompleteListener> listeners = permissionListeners.get(permission);
            // Fires at most once per registration: the flag becomes true before the listeners run.
            // Later calls, with either outcome, do nothing until the permission is unregistered
            // and registered again. Permissions with no registration are ignored.
            if (!permissionListenersFired.get(permission)) {
                permissionListenersFired.remove(permission);
                permissionListenersFired.put(permission, true);
                for (RequestPermissionCompleteListener listener : listeners) {
                    listener.requestComplete(succeed);
                }
            }
        }
    }

    public interface RequestPermissionCompleteListener {
        void requestComplete(boolean succeed);
    }
    public interface OnYesListener {
        void onYes(DialogInterface dialog);
    }
    public interface OnNoListener {
        void onNo(DialogInterface dialog, ArrayList<String> missPermissions);
    }

    private static final String defaultTitle = "帮助";
    private static final String defaultContent = "当前应用缺少必要权限。\n \n"
            + " 请点击 \"设置\"-\"权限\"-打开所需权限。";
    private static final String defaultCancel = "取消";
    private static final String defaultEnsure = "设置";

    public static void showMissingPermissionDialog(String title, String content, String cancel, String ensure, final ArrayList<String> notGrantedPermissions, final OnYesListener yesListenser, final OnNoListener noListener) {
        // 构造显示的提示对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Null or empty strings fall back to the defaults defined above.
        builder.setTitle(TextUtils.isEmpty(title) ? defaultTitle : title);
        builder.setMessage(TextUtils.isEmpty(content) ? defaultContent : content);
        builder.setNegativeButton(TextUtils.isEmpty(cancel) ? defaultCancel : cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                yesListenser.onYes(dialog);
            }
        });
        // The positive button opens the app's settings page and then passes the list of
        // permissions not granted to noListener. The negative button only dismisses the dialog and
        // calls yesListenser.
        builder.setPositiveButton(TextUtils.isEmpty(ensure) ? defaultEnsure : ensure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gotoSetting(activity);
                noListener.onNo(dialog, notGrantedPermissions);
            }
        });
        // The dialog is not cancelable, so back or an outside tap cannot close it; one of the two
        // buttons must be pressed.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 启动应用的设置界面
     */
    public static void gotoSetting(Context context) {
        // Opens the system details page of this app, identified by a "package:" URI.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }
    /**
     * Only writes the text to the log; nothing is shown on screen.
     */
    public static void showToastTips(String tips) {
        log(tips);
    }

    public static void log(String message) {
        Log.v("LTFramework", message);
    }

    /**
     * Joins key=value pairs with "&" and adds no leading "?". For example, {b:"x y", a:"1"} with
     * needSort and encoding gives "a=1&b=x+y": the keys sort to a, b, and URLEncoder turns the
     * space into "+". An empty map gives "". Without needSort the order is the map's iteration
     * order.
     */
    public static String createURLParamString(Map<String, String> params,
                                              boolean needSort, boolean encoding) {
        List<String> keys = new ArrayList<String>(params.keySet());
        if (needSort) {
            Collections.sort(keys);
        }
        StringBuilder param = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);
            if (encoding) {
                try {
                    value = URLEncoder.encode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
            // The last pair gets no trailing separator.
            if (i == keys.size() - 1) {
                param.append(key).append(LTTool.QSTRING_EQUAL).append(value);
            } else {
                param.append(key).append(LTTool.QSTRING_EQUAL).append(value).append(LTTool.QSTRING_SPLIT);
            }
        }
        return param.toString();
    }

    /**
     * Builds a JSON object from key, value pairs, e.g. json("a", 1, "b", "x") gives {"a":1,"b":"x"}.
     */
    public static JSONObject json(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            // Expects String keys at even indices and an even number of arguments. A JSONException
            // ends the loop early, so the object keeps only the pairs put before the failing one.
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            log("JSON错误：" + e.getMessage());
        }
        return json;
    }
}

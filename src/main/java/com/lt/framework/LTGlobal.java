/*
 * Mutable static fields that the bridge, the activity and the services read and write directly,
 * with no locking. LTStartExample.launch resets the purchase flag and the deep-link flags before
 * each start.
 */
package com.lt.framework;

/**
 * State shared between the bridge, the activity and the services.
 */
public class LTGlobal {
    public static String channelName = "";
    // True from LTUnityCallNative.purchase until LTTool reports its outcome to Unity.
    public static boolean isPurchasing = false;
    // The game's server, always ending in '/'.
    public static String ServerHost = "";
    public static int uid;
    public static int playerLevel;
    public static String playerName = "";
    public static boolean isDebug;
    // Set by a deep link, acted on by enterGame.
    public static boolean gotoActivity;
    public static boolean gotoUI;
    public static String param = "";
    public static String pushToken = "";
}

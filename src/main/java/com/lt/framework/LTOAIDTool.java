/*
 * Obtains the OAID through the MdidSdkHelper identifier SDK. setActivity must run before
 * mdidSdkInit, which passes that activity to InitSdk. The listener's OnSupport stores the supplier
 * in a static field, and getOAID reads from that field, returning an empty string until the
 * callback has arrived.
 */
package com.lt.framework;

import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class LTOAIDTool {
    public static class LTOAIDListener implements IIdentifierListener {
        @Override
        public void OnSupport(boolean success, IdSupplier supplier) {
            idSupplier = supplier;
            Log.v("LTFramework", "移动安全联盟SDK初始化结果:" + success);
            Log.v("LTFramework", "移动安全联盟SDK isSupported:" + idSupplier.isSupported());
        }
    }

    private static LTUnityPlayerActivity activity;
    private static IdSupplier idSupplier;

    public static void setActivity(LTUnityPlayerActivity activity) {
        LTOAIDTool.activity = activity;
    }

    public static void mdidSdkInit() {
        boolean result = MdidSdkHelper.InitSdk(activity, true, new LTOAIDListener());
        Log.v("LTFramework", "移动安全联盟SDK初始化结果:" + result);
    }

    public static String getOAID() {
        if (idSupplier != null) {
            return idSupplier.getOAID();
        } else {
            Log.e("LTFramework", "移动安全联盟SDK初始化失败");
            return "";
        }
    }
}

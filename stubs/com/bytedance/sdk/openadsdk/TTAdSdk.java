// Stand-in for the Pangle (com.bytedance.sdk.openadsdk) SDK: the SDK's init entry. It logs the
// config; nothing is contacted.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static synchronized void init(Context context, TTAdConfig adConfig) {
        Log.d("TTAdSdk", "init appId=" + adConfig.getAppId() + " appName=" + adConfig.getAppName());
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}

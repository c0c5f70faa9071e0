package com.dorderix.evrato.utils;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the TT (Pangle) SDK and keeps the application context the ad loaders need.
 */
public class TTAdManagerHolder {
    public static Context context;

    public static void init(Context c, String appId, String appName) {
        context = c.getApplicationContext();
        TTAdSdk.init(context, new TTAdConfig.Builder().appId(appId).appName(appName).build());
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}

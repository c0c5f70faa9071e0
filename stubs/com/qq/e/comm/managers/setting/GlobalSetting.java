// Stand-in for the GDT (Tencent Ads, com.qq.e) SDK: global settings, kept as they were set.
package com.qq.e.comm.managers.setting;

import android.util.Log;

public class GlobalSetting {
    private static int channel;
    private static boolean enableMediationTool;

    public static void setChannel(int channel) {
        GlobalSetting.channel = channel;
        Log.d("GlobalSetting", "channel=" + channel);
    }

    public static void setEnableMediationTool(boolean enable) {
        GlobalSetting.enableMediationTool = enable;
        Log.d("GlobalSetting", "enableMediationTool=" + enable);
    }
}

// Stand-in for the GDT (Tencent Ads, com.qq.e) SDK: global settings, logged as they are set.
package com.qq.e.comm.managers.setting;

import android.util.Log;

public class GlobalSetting {
    public static void setChannel(int channel) {
        Log.d("GlobalSetting", "channel=" + channel);
    }

    public static void setEnableMediationTool(boolean enable) {
        Log.d("GlobalSetting", "enableMediationTool=" + enable);
    }
}

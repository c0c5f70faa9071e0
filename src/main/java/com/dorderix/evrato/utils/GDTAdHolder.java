/*
 * Starts the GDT ad SDK once per process with an app ID. It then passes the SDK's global settings
 * a channel id mapped from MISC.channel and turns on the SDK's mediation tool.
 */
package com.dorderix.evrato.utils;

import android.content.Context;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.GlobalSetting;

public class GDTAdHolder {
    public static boolean initialized = false;

    public static void initAds(final Context context, final String gdtAppID) {
        if (!initialized)
        {
            // The flag is set before the SDK call, so every later call does nothing, even if
            // initWith throws.
            initialized = true;
            GDTADManager.getInstance().initWith(context, gdtAppID);
            // GDT channel ids; 999 stands for any other channel
            int channelID = 999;
            // A switch on a String needs MISC.channel to be non-null here; any name not listed
            // keeps 999.
            switch (MISC.channel) {
                case "huawei":
                    channelID = 8;
                    break;
                case "oppo":
                    channelID = 6;
                    break;
                case "xiaomi":
                    channelID = 10;
                    break;
                case "vivo":
                    channelID = 7;
                    break;
                case "yybao":
                    channelID = 9;
                    break;
            }
            GlobalSetting.setChannel(channelID);
            GlobalSetting.setEnableMediationTool(true);
        }
    }
}

// Stand-in for the GDT (Tencent Ads, com.qq.e) SDK: the SDK's init entry. It logs the app id it
// was given; nothing is contacted.
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public void initWith(Context context, String appId) {
        Log.d("GDTADManager", "initWith appId=" + appId);
    }
}

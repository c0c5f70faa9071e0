// Stand-in for the GDT (Tencent Ads, com.qq.e) SDK: the SDK's init entry. It remembers the app id
// and context it was given; nothing is contacted.
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    private Context appContext;
    private String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean initWith(Context context, String appId) {
        this.appContext = context.getApplicationContext();
        this.appId = appId;
        Log.d("GDTADManager", "initWith appId=" + appId);
        return true;
    }
}

// Stand-in for Umeng's analytics SDK (com.umeng.analytics): logs the page collection mode; nothing
// is sent.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {
    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.d("MobclickAgent", "pageCollectionMode=" + mode);
    }
}

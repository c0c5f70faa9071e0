// Stand-in for Umeng's analytics SDK (com.umeng.analytics): remembers the page collection mode and
// logs it; nothing is sent.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {
    public enum PageMode {
        AUTO
    }

    public static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
        Log.d("MobclickAgent", "pageCollectionMode=" + mode);
    }
}

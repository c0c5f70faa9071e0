package com.eltelio.dnotes.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Restarts the app: its launcher screen is started in a fresh task and the current task is closed.
 */
public final class AppRestarter {

    private static final String TAG = AppRestarter.class.getSimpleName();

    private AppRestarter() {
    }

    public static void restart(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            Logger.warning(TAG, "No launcher activity to restart");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finishAffinity();
    }
}

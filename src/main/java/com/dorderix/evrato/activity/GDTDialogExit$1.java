package com.dorderix.evrato.activity;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.dorderix.evrato.utils.MISC;

/**
 * Exit button handler: it clears the ad, dismisses the dialog, then closes the app's activities.
 */
public class GDTDialogExit$1 implements android.view.View.OnClickListener {
    public final GDTDialogExit dialogExit;
    public final Activity activity;
    public GDTDialogExit$1(GDTDialogExit dialogExit, Activity activity) {
        this.dialogExit = dialogExit;
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        dialogExit.adContainer.removeAllViews();
        MISC.pending=false;
        dialogExit.dialog.dismiss();

        // finishAffinity exists only from API 16. Older systems finish just this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.finishAffinity();
        } else {
            activity.finish();
        }
    }
}

package com.dorderix.evrato.activity;

import android.view.View;

import com.dorderix.evrato.utils.MISC;

/**
 * Cancel button handler: it clears the ad and closes the dialog; the app keeps running.
 */
public class GDTDialogExit$2 implements android.view.View.OnClickListener {
    public final GDTDialogExit dialogExit;
    public GDTDialogExit$2(GDTDialogExit dialogExit) {
        this.dialogExit = dialogExit;
    }
    @Override
    public void onClick(View v) {
        dialogExit.adContainer.removeAllViews();
        MISC.pending=false;
        dialogExit.dialog.dismiss();
    }
}

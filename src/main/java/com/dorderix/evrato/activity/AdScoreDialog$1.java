package com.dorderix.evrato.activity;

import android.app.AlertDialog;
import android.view.View;

/**
 * Close button of the score wall.
 */
public class AdScoreDialog$1 implements View.OnClickListener {
    public final AdScoreDialog scoreDialog;
    public final AlertDialog dialog;

    public AdScoreDialog$1(AdScoreDialog scoreDialog, AlertDialog dialog) {
        this.scoreDialog = scoreDialog;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

package com.dorderix.evrato.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Rate button of the rate-us dialog: opens this app's page in the store, then dismisses the
 * dialog.
 */
public class CommentDialog$2 implements View.OnClickListener {
    public final CommentDialog commentDialog;
    public final Activity activity;

    public CommentDialog$2(CommentDialog commentDialog, Activity activity) {
        this.commentDialog = commentDialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivity(intent);
        commentDialog.dialog.dismiss();
    }
}

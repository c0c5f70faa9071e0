package com.dorderix.evrato.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Holder of the rate-us dialog that MainActivity.showCommentDialog builds; close is
 * CloseButton, the store button RateButton.
 */
public class CommentDialog {
    public static volatile CommentDialog instance;

    public AlertDialog dialog;

    /**
     * Close button of the rate-us dialog: dismisses it, then runs the caller's onClose.
     */
    public static class CloseButton implements View.OnClickListener {
        public final CommentDialog commentDialog;
        public final Runnable onClose;

        public CloseButton(CommentDialog commentDialog, Runnable onClose) {
            this.commentDialog = commentDialog;
            this.onClose = onClose;
        }

        @Override
        public void onClick(View v) {
            commentDialog.dialog.dismiss();
            onClose.run();
        }
    }

    /**
     * Rate button of the rate-us dialog: opens this app's page in the store, then dismisses the
     * dialog.
     */
    public static class RateButton implements View.OnClickListener {
        public final CommentDialog commentDialog;
        public final Activity activity;

        public RateButton(CommentDialog commentDialog, Activity activity) {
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
}

package com.dorderix.evrato.activity;

import android.view.View;

/**
 * Close button of the rate-us dialog: dismisses it, then runs the caller's onClose.
 */
public class CommentDialog$1 implements View.OnClickListener {
    public final CommentDialog commentDialog;
    public final Runnable onClose;

    public CommentDialog$1(CommentDialog commentDialog, Runnable onClose) {
        this.commentDialog = commentDialog;
        this.onClose = onClose;
    }

    @Override
    public void onClick(View v) {
        commentDialog.dialog.dismiss();
        onClose.run();
    }
}

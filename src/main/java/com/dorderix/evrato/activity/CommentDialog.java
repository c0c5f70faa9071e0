package com.dorderix.evrato.activity;

import android.app.AlertDialog;

/**
 * Holder of the rate-us dialog that MainActivity.showCommentDialog builds; close is
 * CommentDialog$1, the store button CommentDialog$2.
 */
public class CommentDialog {
    public static volatile CommentDialog instance;

    public AlertDialog dialog;
}

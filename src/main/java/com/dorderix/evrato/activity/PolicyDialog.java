package com.dorderix.evrato.activity;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Holder of the privacy policy dialog that StartActivity builds on first start. The buttons and
 * the two clickable spans are PolicyDialog$3..$6.
 */
public class PolicyDialog {
    public static volatile PolicyDialog instance;

    public AlertDialog dialog;

    public interface DialogAction {
        void onAction(Activity activity);
    }
}

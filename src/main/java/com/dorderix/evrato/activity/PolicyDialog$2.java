package com.dorderix.evrato.activity;

import android.app.Activity;

import com.dorderix.evrato.utils.MISC;

/**
 * Opens the user agreement for the captured activity; the dialog argument is not kept.
 */
public class PolicyDialog$2 implements Runnable {
    public final Activity activity;

    public PolicyDialog$2(PolicyDialog dialog, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MISC.openUserAgreement(this.activity);
    }
}

package com.dorderix.evrato.activity;

import android.app.Activity;

import com.dorderix.evrato.utils.MISC;

/**
 * Opens the privacy policy for the captured activity; the dialog argument is not kept.
 */
public class PolicyDialog$1 implements Runnable {
    public final Activity activity;

    public PolicyDialog$1(PolicyDialog dialog, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MISC.openPrivacyPolicy(this.activity);
    }
}

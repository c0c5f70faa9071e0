package com.dorderix.evrato.activity;

import android.app.Activity;

/**
 * Agree button: like the disagree button, dismisses the policy dialog, then runs the action for
 * the activity.
 */
public class PolicyDialog$4 extends PolicyDialog$3 {
    public PolicyDialog$4(PolicyDialog policyDialog, PolicyDialog.DialogAction action, Activity activity) {
        super(policyDialog, action, activity);
    }
}

package com.dorderix.evrato.activity;

import android.app.Activity;
import android.view.View;

/**
 * Disagree button: dismisses the policy dialog, then runs the action for the activity.
 */
public class PolicyDialog$3 implements View.OnClickListener {
    public final PolicyDialog policyDialog;
    public final PolicyDialog.DialogAction action;
    public final Activity activity;

    public PolicyDialog$3(PolicyDialog policyDialog, PolicyDialog.DialogAction action, Activity activity) {
        this.policyDialog = policyDialog;
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        policyDialog.dialog.dismiss();
        action.onAction(activity);
    }
}

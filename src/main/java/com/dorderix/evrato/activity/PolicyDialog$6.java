package com.dorderix.evrato.activity;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The last 《…》 span (user agreement) of the policy text: runs its Runnable.
 */
public class PolicyDialog$6 extends ClickableSpan {
    public final PolicyDialog policyDialog;
    public final Runnable action;

    public PolicyDialog$6(PolicyDialog policyDialog, Runnable action) {
        this.policyDialog = policyDialog;
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        action.run();
    }
}

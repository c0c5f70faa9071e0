package com.dorderix.evrato.activity;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The first 《…》 span (privacy policy) of the policy text: runs its Runnable.
 */
public class PolicyDialog$5 extends ClickableSpan {
    public final PolicyDialog policyDialog;
    public final Runnable action;

    public PolicyDialog$5(PolicyDialog policyDialog, Runnable action) {
        this.policyDialog = policyDialog;
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        action.run();
    }
}

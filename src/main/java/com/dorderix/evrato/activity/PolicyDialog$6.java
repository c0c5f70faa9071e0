package com.dorderix.evrato.activity;

/**
 * The last 《…》 span (user agreement) of the policy text: like the first, runs its Runnable.
 */
public class PolicyDialog$6 extends PolicyDialog$5 {
    public PolicyDialog$6(PolicyDialog policyDialog, Runnable action) {
        super(policyDialog, action);
    }
}

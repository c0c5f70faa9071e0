package com.dorderix.evrato.activity;

import android.app.Activity;

import com.dorderix.evrato.utils.RegisterLifecycle;

public class StartActivity$4 implements RegisterLifecycle.LifecycleCall {
    public final StartActivity activity;

    public StartActivity$4(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Activity target) {
        StartActivity.showSwitchAd(this.activity, target);
    }
}

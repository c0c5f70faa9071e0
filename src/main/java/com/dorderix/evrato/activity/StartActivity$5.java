package com.dorderix.evrato.activity;

import android.app.Activity;

import com.dorderix.evrato.utils.RegisterLifecycle;

public class StartActivity$5 implements RegisterLifecycle.LifecycleCall {
    public final StartActivity activity;

    public StartActivity$5(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Activity target) {
        StartActivity.onActivityStarted(this.activity, target);
    }
}

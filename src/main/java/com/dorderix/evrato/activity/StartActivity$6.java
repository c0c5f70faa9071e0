package com.dorderix.evrato.activity;

import android.app.Activity;

import com.dorderix.evrato.utils.RegisterLifecycle;

public class StartActivity$6 implements RegisterLifecycle.LifecycleCall {
    public final StartActivity activity;

    public StartActivity$6(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Activity target) {
        StartActivity.onActivityDestroyed(this.activity, target);
    }
}

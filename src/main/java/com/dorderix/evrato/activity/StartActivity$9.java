package com.dorderix.evrato.activity;

import android.app.Activity;

public class StartActivity$9 implements Runnable {
    public final StartActivity owner;
    public final Activity target;

    public StartActivity$9(StartActivity owner, Activity target) {
        this.owner = owner;
        this.target = target;
    }


    @Override
    public void run() {
        StartActivity.showTimerAd(this.owner, this.target);
    }
}

/*
 * Runs the task, then posts itself to the handler again after intervalMs. It repeats until it is
 * removed from that handler or the task throws.
 */
package com.dorderix.evrato.utils;

import android.os.Handler;

public final class RepeatingRunnable implements Runnable {
    public final Handler handler;
    public final int intervalMs;

    public final Runnable task;

    public RepeatingRunnable(Runnable task, Handler handler, int intervalMs) {
        this.task = task;
        this.handler = handler;
        this.intervalMs = intervalMs;
    }

    @Override
    public void run() {
        task.run();
        handler.postDelayed(this, intervalMs);
    }
}

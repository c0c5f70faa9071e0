package com.eltelio.dnotes.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a piece of work off the main thread and hands its result back on the main thread, unless
 * the activity is finishing by then.
 */
public final class BackgroundTask {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private BackgroundTask() {
    }

    public interface Work<T> {

        T run();

        void handle(T result);
    }

    public static <T> void runInBackground(Activity activity, Work<T> work) {
        Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            T result = work.run();
            handler.post(() -> {
                if (!activity.isFinishing()) {
                    work.handle(result);
                }
            });
        });
    }
}

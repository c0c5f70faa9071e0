package com.eltelio.dnotes.task;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a piece of work off the main thread and hands its result back on the main thread.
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
        EXECUTOR.execute(() -> {
            T result = work.run();
            activity.runOnUiThread(() -> work.handle(result));
        });
    }
}

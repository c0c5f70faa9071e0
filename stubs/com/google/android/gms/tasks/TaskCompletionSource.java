// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks): completes a Task
// once; each listener is posted to the main looper, whether it was added before or after completion.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {

    private final CompletableTask<TResult> task = new CompletableTask<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    /**
     * A null exception is not rejected here, so the task completes as a success with a null
     * result; the library's setException refuses null.
     */
    public void setException(Exception e) {
        task.complete(null, e);
    }

    private static final class CompletableTask<TResult> extends Task<TResult> {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<Runnable> listeners = new ArrayList<>();
        private boolean complete;
        private TResult result;
        private Exception exception;

        synchronized void complete(TResult result, Exception exception) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.result = result;
            this.exception = exception;
            complete = true;
            for (Runnable listener : listeners) {
                mainHandler.post(listener);
            }
            listeners.clear();
        }

        private synchronized void add(Runnable listener) {
            if (complete) {
                mainHandler.post(listener);
            } else {
                listeners.add(listener);
            }
        }

        @Override
        public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
            add(() -> {
                if (exception == null) {
                    listener.onSuccess(result);
                }
            });
            return this;
        }

        @Override
        public Task<TResult> addOnFailureListener(OnFailureListener listener) {
            add(() -> {
                if (exception != null) {
                    listener.onFailure(exception);
                }
            });
            return this;
        }

        @Override
        public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
            // Tasks made here are completed with a result or an exception and are never cancelled.
            return this;
        }
    }
}

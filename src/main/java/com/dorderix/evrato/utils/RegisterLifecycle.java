package com.dorderix.evrato.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the calls StartActivity registers for the app's screens: startCall when an activity is
 * created, destroyCall when it is destroyed, switchCall when the app comes back to the front.
 */
public class RegisterLifecycle {
    public static boolean registered = false;
    public static LifecycleCall switchCall;
    public static LifecycleCall startCall;
    public static LifecycleCall destroyCall;

    public interface LifecycleCall {
        void call(Activity activity);
    }

    public static class AppForeBackStatusCallback implements Application.ActivityLifecycleCallbacks {
        /** Activities between onStart and onStop; empty while the app is in the background. */
        public final Set<Activity> started = new HashSet<>();
        public boolean wentBackground = false;
        public final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
            // onActivityCreated comes from inside the activity's super.onCreate, before it sets its
            // content view; the call waits until the activity's onCreate is done, so a banner finds
            // the content to attach to.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isDestroyed()) {
                        startCall.call(activity);
                    }
                }
            });
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (started.isEmpty() && wentBackground) {
                wentBackground = false;
                switchCall.call(activity);
            }
            started.add(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // An activity started before these callbacks were registered was never counted; one
            // stopped for a configuration change (a rotation) is about to come back at once.
            if (started.remove(activity) && started.isEmpty() && !activity.isChangingConfigurations()) {
                wentBackground = true;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            destroyCall.call(activity);
        }
    }
}

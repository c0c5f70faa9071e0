/*
 * Shows plain toasts over an activity through the single INSTANCE. Errors stay long, info stays
 * short, and showWithDuration takes the length from the caller.
 */
package com.eltelio.dnotes.clean.presentation.util.view;

import android.app.Activity;
import android.widget.Toast;

/**
 * Short messages over a screen.
 */
public final class MessageViews {

    public static final MessageViews INSTANCE = new MessageViews();

    private MessageViews() {
    }

    /**
     * LENGTH_LONG keeps errors on screen longer than the LENGTH_SHORT info messages.
     */
    public void showError(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public void showInfo(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /** duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    public void showWithDuration(Activity activity, String message, int duration) {
        Toast.makeText(activity, message, duration).show();
    }
}

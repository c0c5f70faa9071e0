/*
 * Builds a bar from a LinearLayout that holds the text and any action buttons, and display adds it
 * at the bottom of the parent. The manager tracks the bar being shown in current: displaying a new
 * one removes the old one first, and a timed bar removes itself through the main-thread handler
 * once its duration has passed.
 */
package com.eltelio.dnotes.clean.presentation.util.view;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Shows one message bar at a time at the bottom of a screen's root layout, with an optional
 * action that also closes it.
 */
public final class SnackbarManager {

    public static final SnackbarManager INSTANCE = new SnackbarManager();

    /**
     * Runs the timed dismiss on the main looper, the thread where views may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Snackbar current;

    private SnackbarManager() {
    }

    public Snackbar show(ViewGroup parent, int textResId, SnackbarDuration duration) {
        return show(parent, parent.getContext().getString(textResId), duration);
    }

    public Snackbar show(ViewGroup parent, String text, SnackbarDuration duration) {
        return new Snackbar(parent, text, duration);
    }

    public final class Snackbar {

        private final ViewGroup parent;
        private final LinearLayout bar;
        private final TextView textView;
        private final SnackbarDuration duration;

        Snackbar(ViewGroup parent, String text, SnackbarDuration duration) {
            this.parent = parent;
            this.duration = duration;
            bar = new LinearLayout(parent.getContext());
            bar.setBackgroundColor(Color.rgb(0x32, 0x32, 0x32));
            textView = new TextView(parent.getContext());
            textView.setTextColor(Color.WHITE);
            textView.setText(text);
            // Zero width with weight 1 lets the text take all the room left beside any action
            // buttons.
            bar.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }

        /**
         * Each call adds one more button after the text, and a click runs the action and then
         * closes the bar.
         */
        public Snackbar setAction(int textResId, Function1<View, Unit> action) {
            Button button = new Button(parent.getContext());
            button.setText(textResId);
            button.setOnClickListener(v -> {
                action.invoke(v);
                dismiss();
            });
            bar.addView(button);
            return this;
        }

        public void display() {
            if (current != null) {
                current.dismiss();
            }
            current = this;
            // These are FrameLayout params with BOTTOM gravity, so the bar sits at the bottom when
            // the parent lays out its children as a FrameLayout does.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            parent.addView(bar, params);
            if (duration != SnackbarDuration.INDEFINITE) {
                // SHORT removes the bar after 1500 ms and LONG after 2750 ms; INDEFINITE posts
                // nothing and waits for the action or a newer bar.
                handler.postDelayed(this::dismiss, duration.getMillis());
            }
        }

        public void dismiss() {
            parent.removeView(bar);
            // current is cleared only while this bar is still the one shown, so a late timed
            // dismiss of an older bar doesn't forget a newer one.
            if (current == this) {
                current = null;
            }
        }
    }
}

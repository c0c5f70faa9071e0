/*
 * Shows a toast whose view is a centred, padded TextView in the given colours. It is reached
 * through the static Companion object, since ColoredToast itself can't be instantiated.
 */
package com.eltelio.dnotes.clean.presentation.util.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast drawn in a given background and text colour.
 */
public final class ColoredToast {

    public static final Companion Companion = new Companion();

    private ColoredToast() {
    }

    public static final class Companion {

        private Companion() {
        }

        /** Shows the message on backgroundColor in textColor, for a Toast duration. */
        public void show(Context context, String message, int backgroundColor, int textColor, int duration) {
            // 12 dp converted to pixels for this screen's density, e.g. 36 px at a density of 3,
            // then used as padding on all four sides.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            TextView view = new TextView(context);
            view.setText(message);
            view.setTextColor(textColor);
            view.setBackgroundColor(backgroundColor);
            view.setGravity(Gravity.CENTER);
            view.setPadding(padding, padding, padding, padding);
            Toast toast = new Toast(context.getApplicationContext());
            // setView replaces the standard toast layout with the coloured TextView, and duration
            // is passed on unchanged.
            toast.setView(view);
            toast.setDuration(duration);
            toast.show();
        }
    }
}

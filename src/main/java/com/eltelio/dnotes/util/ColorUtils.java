package com.eltelio.dnotes.util;

import android.content.Context;
import android.util.TypedValue;

import java.util.Random;

/**
 * The category colour palette and theme colour look-ups.
 */
public final class ColorUtils {

    private static final int[] COLORS = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
            0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
            0xFF8BC34A, 0xFFCDDC39, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722,
            0xFF795548, 0xFF9E9E9E, 0xFF607D8B
    };

    /** Text colour of disabled items: black at 38% opacity. */
    private static final int DISABLED_TEXT_COLOR = 0x61000000;

    private static final Random RANDOM = new Random();

    private ColorUtils() {
    }

    /** A colour picked at random from the palette. */
    public static int randomColor() {
        return COLORS[RANDOM.nextInt(COLORS.length)];
    }

    /** The palette offered in the colour chooser. */
    public static int[] getColors(Context context) {
        return COLORS.clone();
    }

    /**
     * The colour the context's theme gives the attribute, or the colour resource defaultColorRes
     * when the theme does not resolve it.
     */
    public static int getThemeColor(Context context, int attr, int defaultColorRes) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return value.data;
            }
            if (value.resourceId != 0) {
                return context.getColorStateList(value.resourceId).getDefaultColor();
            }
        }
        return context.getColor(defaultColorRes);
    }

    public static int getDisabledTextColor() {
        return DISABLED_TEXT_COLOR;
    }
}

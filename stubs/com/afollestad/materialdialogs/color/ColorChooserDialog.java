// Stand-in for the material-dialogs colour chooser, built on android.app.AlertDialog and framework
// widgets: a grid of preset swatches and a custom hex input.
package com.afollestad.materialdialogs.color;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The library's chooser is a DialogFragment, shown from a FragmentActivity, which it calls back as
 * its ColorCallback. This stub is a plain AlertDialog that takes the callback in show, so it is
 * not restored after a configuration change.
 */
public class ColorChooserDialog extends AlertDialog {

    /** Receives the chosen colour and the dismissal. */
    public interface ColorCallback {
        void onColorSelection(ColorChooserDialog dialog, int color);

        void onColorChooserDismissed(ColorChooserDialog dialog);
    }

    private static final int COLUMNS = 5;

    private final Builder builder;
    private final ColorCallback callback;
    private final LinearLayout grid;
    /**
     * Only a hex field is offered here, while the library's custom view also has sliders for each
     * of the alpha, red, green and blue channels.
     */
    private final EditText customInput;
    private int selectedColor;
    private boolean customMode;

    ColorChooserDialog(Builder builder, ColorCallback callback) {
        super(builder.context);
        this.builder = builder;
        this.callback = callback;
        this.selectedColor = builder.preselect;
        setTitle(builder.titleRes);
        LinearLayout body = new LinearLayout(builder.context);
        body.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        body.setPadding(padding, padding, padding, 0);
        grid = new LinearLayout(builder.context);
        grid.setOrientation(LinearLayout.VERTICAL);
        body.addView(grid);
        customInput = new EditText(builder.context);
        customInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        customInput.setHint(builder.allowAlpha ? "#AARRGGBB" : "#RRGGBB");
        customInput.setVisibility(View.GONE);
        body.addView(customInput);
        setView(body);
        showSwatches(builder.colors);
        setButton(BUTTON_POSITIVE, builder.context.getText(builder.doneRes), (dialog, which) -> {
            if (customMode) {
                try {
                    int color = Color.parseColor(customInput.getText().toString().trim());
                    selectedColor = builder.allowAlpha ? color : (color | 0xFF000000);
                } catch (IllegalArgumentException e) {
                    return;
                }
            }
            callback.onColorSelection(this, selectedColor);
        });
        setButton(BUTTON_NEGATIVE, builder.context.getText(builder.cancelRes), (dialog, which) -> {
        });
        if (builder.allowCustom) {
            setButton(BUTTON_NEUTRAL, builder.context.getText(builder.customRes), (dialog, which) -> {
            });
        }
        setOnDismissListener(dialog -> callback.onColorChooserDismissed(this));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                builder.context.getResources().getDisplayMetrics());
    }

    private void showSwatches(final int[] colors) {
        grid.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(builder.context);
                grid.addView(row);
            }
            final int index = i;
            View swatch = new View(builder.context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(40), dp(40));
            params.setMargins(dp(4), dp(4), dp(4), dp(4));
            swatch.setLayoutParams(params);
            swatch.setBackgroundColor(colors[i]);
            swatch.setTag(colors[i]);
            swatch.setOnClickListener(v -> {
                selectedColor = colors[index];
                markSelection();
            });
            row.addView(swatch);
        }
        markSelection();
    }

    private void markSelection() {
        for (int r = 0; r < grid.getChildCount(); r++) {
            LinearLayout row = (LinearLayout) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View swatch = row.getChildAt(c);
                swatch.setAlpha(Integer.valueOf(selectedColor).equals(swatch.getTag()) ? 1f : 0.5f);
            }
        }
    }

    /** Neutral button: switches between the custom input and the presets. */
    private void onNeutralClicked() {
        customMode = !customMode;
        grid.setVisibility(customMode ? View.GONE : View.VISIBLE);
        customInput.setVisibility(customMode ? View.VISIBLE : View.GONE);
        if (customMode) {
            customInput.setText(String.format(builder.allowAlpha ? "#%08X" : "#%06X",
                    builder.allowAlpha ? selectedColor : (selectedColor & 0xFFFFFF)));
        }
        getButton(BUTTON_NEUTRAL).setText(customMode ? builder.presetsRes : builder.customRes);
    }

    public static class Builder {

        final Context context;
        final int titleRes;
        boolean allowAlpha;
        int[] colors = new int[0];
        int doneRes = android.R.string.ok;
        /**
         * customRes and presetsRes start at 0 here, which getText and setText cannot resolve,
         * while the library falls back to its own labels. When custom input is allowed, both must
         * be set.
         */
        int customRes;
        int cancelRes = android.R.string.cancel;
        int presetsRes;
        int preselect;
        boolean allowCustom;

        public Builder(Context context, int titleRes) {
            this.context = context;
            this.titleRes = titleRes;
        }

        /** Title of the sub palettes; customColors is given none, so it is not shown. */
        public Builder titleSub(int subTitleRes) {
            return this;
        }

        /** Whether a custom colour keeps its alpha. */
        public Builder allowUserColorInputAlpha(boolean allowAlpha) {
            this.allowAlpha = allowAlpha;
            return this;
        }

        /** The preset colours; the app gives no sub palettes (null). */
        public Builder customColors(int[] colors, int[][] subColors) {
            this.colors = colors;
            return this;
        }

        /** Done button text. */
        public Builder doneButton(int doneRes) {
            this.doneRes = doneRes;
            return this;
        }

        /** Custom button text. */
        public Builder customButton(int customRes) {
            this.customRes = customRes;
            return this;
        }

        /** Cancel button text. */
        public Builder cancelButton(int cancelRes) {
            this.cancelRes = cancelRes;
            return this;
        }

        /** Text of the button back from a sub palette; none are offered, so it is not shown. */
        public Builder backButton(int backRes) {
            return this;
        }

        /** Presets button text. */
        public Builder presetsButton(int presetsRes) {
            this.presetsRes = presetsRes;
            return this;
        }

        /** The colour selected at the start. */
        public Builder preselect(int color) {
            this.preselect = color;
            return this;
        }

        /** Whether the custom hex input is offered. */
        public Builder allowUserColorInput(boolean allowCustom) {
            this.allowCustom = allowCustom;
            return this;
        }

        /** Shows the chooser; the callback receives the chosen colour. */
        public ColorChooserDialog show(ColorCallback callback) {
            ColorChooserDialog dialog = new ColorChooserDialog(this, callback);
            dialog.show();
            if (allowCustom) {
                dialog.getButton(BUTTON_NEUTRAL).setOnClickListener(v -> dialog.onNeutralClicked());
            }
            return dialog;
        }
    }
}

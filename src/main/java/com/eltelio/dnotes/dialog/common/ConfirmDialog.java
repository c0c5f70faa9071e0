/*
 * Builder-style wrapper over AlertDialog. The setter methods only record values, build() turns
 * them into the dialog with an optional EditText and CheckBox, and show() or showWithInput()
 * display it, so build() must run before either. The positive button passes this wrapper to its
 * callback, which can then read getInput() and isCheckboxChecked(). Framework cancels and the
 * negative button both go through cancel(), which sets the flag the dismiss listener reports.
 */
package com.eltelio.dnotes.dialog.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A confirmation dialog with a title, a text, and optionally a text input and a checkbox. The
 * positive callback gets the dialog, to read the input and the checkbox.
 */
public class ConfirmDialog {

    public interface Callback {

        void onClick(ConfirmDialog dialog);
    }

    public interface DismissListener {

        void onDismiss(boolean cancelled);
    }

    private final Activity activity;
    private String title;
    private String content;
    private String positiveText;
    private Callback positiveCallback;
    private String negativeText;
    private String checkboxText;
    private boolean checkboxChecked;
    private String inputHint;
    private String inputPrefill;
    private Runnable cancelListener;
    private DismissListener dismissListener;
    private EditText input;
    private CheckBox checkbox;
    /**
     * This stays null until build() runs; show() and showWithInput() both use it.
     */
    private AlertDialog dialog;
    /**
     * Only cancel() sets this; a close from the positive button therefore reaches the dismiss
     * listener with false, unless a cancel came first.
     */
    private boolean cancelled;

    public ConfirmDialog(Activity activity) {
        this.activity = activity;
    }

    public ConfirmDialog title(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog content(String content) {
        this.content = content;
        return this;
    }

    public ConfirmDialog positive(String text, Callback callback) {
        this.positiveText = text;
        this.positiveCallback = callback;
        return this;
    }

    public ConfirmDialog negative(String text) {
        this.negativeText = text;
        return this;
    }

    public ConfirmDialog checkbox(String text, boolean checked) {
        this.checkboxText = text;
        this.checkboxChecked = checked;
        return this;
    }

    public ConfirmDialog input(String hint, String prefill) {
        this.inputHint = hint;
        this.inputPrefill = prefill;
        return this;
    }

    /** Called when the dialog is cancelled: back key, outside touch or the negative button. */
    public ConfirmDialog onCancel(Runnable listener) {
        this.cancelListener = listener;
        return this;
    }

    /** Called on every dismissal, telling whether it was a cancel. */
    public ConfirmDialog onDismiss(DismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public ConfirmDialog build() {
        LinearLayout fields = new LinearLayout(activity);
        fields.setOrientation(LinearLayout.VERTICAL);
        // The input and the checkbox are created only when a hint or a label was set; otherwise
        // they stay null, and the getters return null and false.
        if (inputHint != null) {
            input = new EditText(activity);
            input.setHint(inputHint);
            input.setText(inputPrefill);
            fields.addView(input);
        }
        if (checkboxText != null) {
            checkbox = new CheckBox(activity);
            checkbox.setText(checkboxText);
            checkbox.setChecked(checkboxChecked);
            fields.addView(checkbox);
        }
        // The positive click does not touch cancelled, so the close it causes is reported to the
        // dismiss listener as not cancelled.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setView(fields)
                .setPositiveButton(positiveText, (d, which) -> {
                    if (positiveCallback != null) {
                        positiveCallback.onClick(this);
                    }
                })
                .setOnCancelListener(d -> cancel());
        // Without a negative text no negative button is added, and cancelling can then come only
        // from the framework's cancel listener.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (d, which) -> cancel());
        }
        dialog = builder.create();
        // This runs on every close, after the positive or cancel handler, so cancelled already
        // holds its value for this close.
        dialog.setOnDismissListener(d -> {
            if (dismissListener != null) {
                dismissListener.onDismiss(cancelled);
            }
        });
        return this;
    }

    /**
     * The framework cancel listener and the negative button share this method, so both mark the
     * close as cancelled and run cancelListener.
     */
    private void cancel() {
        cancelled = true;
        if (cancelListener != null) {
            cancelListener.run();
        }
    }

    public void show() {
        dialog.show();
    }

    /** Shows the dialog with the text in its input, when it has one. */
    public void showWithInput(String text) {
        if (input != null) {
            // This replaces any prefill given to input(), so the text passed here is what the user
            // sees.
            input.setText(text);
        }
        dialog.show();
    }

    public boolean isCheckboxChecked() {
        // This returns false both when no checkbox was configured and when the checkbox is
        // unchecked.
        return checkbox != null && checkbox.isChecked();
    }

    public EditText getInput() {
        return input;
    }
}

/*
 * Shows a numeric password field in an AlertDialog and checks the entry against the PIN given at
 * construction. The positive button's click listener is replaced after show(), so pressing it no
 * longer closes the dialog on its own. A match dismisses the dialog and then calls onPinEntered; a
 * mismatch puts an error on the field and leaves the dialog open.
 */
package com.eltelio.dnotes.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.eltelio.dnotes.R;

/**
 * Asks for the stored PIN. The callback runs only when the entered PIN matches; a wrong one shows
 * an error and the dialog stays open.
 */
public class PinDialog {

    public enum Mode {
        EXISTING_PIN
    }

    public interface Callback {

        void onPinEntered(String pin);
    }

    private final Mode mode;
    private final String pinCode;
    private final Callback callback;

    public PinDialog(Activity activity, Mode mode, String pinCode, Callback callback) {
        this.mode = mode;
        this.pinCode = pinCode;
        this.callback = callback;
    }

    public void show(Activity activity) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setHint(R.string.pin_hint);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.pin_enter)
                .setView(input)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The button can be fetched only after show(); giving it its own click listener here
        // replaces the default handler that would close the dialog.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String entered = input.getText().toString();
            // The check is exact String equality, so leading zeros count: 0123 does not match 123.
            if (mode == Mode.EXISTING_PIN && entered.equals(pinCode)) {
                dialog.dismiss();
                callback.onPinEntered(entered);
            } else {
                input.setError(activity.getString(R.string.pin_wrong));
            }
        });
    }
}

/*
 * Builds and shows the local backup dialog in code: a name field prefilled from the app name and a
 * timestamp, a descriptions checkbox that starts checked and a settings checkbox that starts
 * unchecked. The positive button's listener and the dismiss listener share the one-element
 * accepted flag. Because of that flag, each showing ends in exactly one callback: onFileReady when
 * OK is pressed with a non-blank name, and onDismissed in every other case.
 */
package com.eltelio.dnotes.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.eltelio.dnotes.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The local backup dialog: a file name (the app name and the time by default), whether the notes'
 * descriptions and the settings go with it. OK hands them to onFileReady; any other way out calls
 * onDismissed.
 */
public class LocalBackupTask {

    public interface Callback {

        void onDismissed();

        void onFileReady(String file, boolean includeDescriptions, boolean includeSettings);
    }

    private final Callback callback;

    public LocalBackupTask(Callback callback) {
        this.callback = callback;
    }

    public void start(Activity activity) {
        // The pattern uses hyphens and an underscore, so the default name (app name, then
        // -yyyy-MM-dd_HH-mm-ss) holds no colons or spaces.
        String ts = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(System.currentTimeMillis());
        final EditText name = new EditText(activity);
        name.setText(activity.getString(R.string.app_name) + "-" + ts);
        final CheckBox descriptions = new CheckBox(activity);
        descriptions.setText(R.string.backup_include_descriptions);
        descriptions.setChecked(true);
        final CheckBox settings = new CheckBox(activity);
        settings.setText(R.string.backup_include_settings);
        LinearLayout fields = new LinearLayout(activity);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(name);
        fields.addView(descriptions);
        fields.addView(settings);
        // The flag is a one-element array so that both lambdas can write and read the same value;
        // it is set before onFileReady so that the dismiss following the click does not also
        // report onDismissed.
        final boolean[] accepted = {false};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.backup_local)
                .setView(fields)
                .setPositiveButton(R.string.backup, (d, which) -> {
                    String file = name.getText().toString().trim();
                    // A name that is empty after trimming leaves the flag false, but the button
                    // still closes the dialog, so the dismiss listener reports onDismissed.
                    if (!file.isEmpty()) {
                        accepted[0] = true;
                        callback.onFileReady(file, descriptions.isChecked(), settings.isChecked());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // This runs after every close, including the one that follows a successful OK, which is
        // why it checks the flag.
        dialog.setOnDismissListener(d -> {
            if (!accepted[0]) {
                callback.onDismissed();
            }
        });
        dialog.show();
    }
}

package com.eltelio.dnotes;

import com.eltelio.dnotes.util.Settings;

/**
 * The user's stored answers to the screens' confirmations and prompts, read from the settings the
 * screens write.
 */
public final class ConfirmOptions {

    private ConfirmOptions() {
    }

    /** The "update notes with the new category colour" checkbox, as last confirmed. */
    public static boolean shouldUpdateNotesWithCategoryColor() {
        return Settings.getInstance().getBoolean("update_notes_with_category_color", false);
    }

    /** False once the user ticked "don't show again" on the Drive backup confirmation. */
    public static boolean shouldShowBackupConfirmation() {
        return Settings.getInstance().getBoolean("backup_google_drive_auto_show_confirmation", true);
    }

    /** True while auto backup still waits for the storage permission. */
    public static boolean isStoragePermissionRequiredForAutoBackup() {
        return Settings.getInstance().getBoolean("is_write_external_storage_permission_required_for_auto_backup_operation", false);
    }

    /** The Drive backup file name the user entered last, or "" when none is kept. */
    public static String savedBackupFileName() {
        return Settings.getInstance().getString("backup_google_drive_filename", "");
    }

    /** The initial state of the restore dialog's "settings (restart required)" checkbox. */
    public static boolean isRestartRequiredChecked() {
        return Settings.getInstance().getBoolean("restore_settings_restart_required_checked", false);
    }
}

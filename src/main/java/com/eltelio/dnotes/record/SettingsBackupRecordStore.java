package com.eltelio.dnotes.record;

import com.eltelio.dnotes.util.Settings;

/**
 * Keeps the last backup dates in the app settings, under each record's preference key.
 */
public class SettingsBackupRecordStore implements BackupRecord.Store {

    private final Settings settings;

    public SettingsBackupRecordStore(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void save(BackupRecord record, long time) {
        settings.putLong(record.getPreferenceKey(), time);
    }
}

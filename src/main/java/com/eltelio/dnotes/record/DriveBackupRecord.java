/*
 * Records manual Drive backups. The saved dates live under this key, so renaming the key would
 * orphan them.
 */
package com.eltelio.dnotes.record;

/**
 * A manual backup to Google Drive.
 */
public class DriveBackupRecord implements BackupRecord {

    @Override
    public String getPreferenceKey() {
        return "backup_last_date_drive";
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visitDriveBackup(this);
    }
}

/*
 * Records Drive auto syncs. The saved sync dates live under this key, so it must stay unchanged.
 */
package com.eltelio.dnotes.record;

/**
 * An auto sync with Google Drive.
 */
public class DriveSyncRecord implements BackupRecord {

    @Override
    public String getPreferenceKey() {
        return "backup_last_date_drive_auto_sync";
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visitDriveSync(this);
    }
}

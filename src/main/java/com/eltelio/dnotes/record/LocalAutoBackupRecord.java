/*
 * Records local auto backups. The saved dates live under this key, so it must stay unchanged.
 */
package com.eltelio.dnotes.record;

/**
 * A local auto backup.
 */
public class LocalAutoBackupRecord implements BackupRecord {

    @Override
    public String getPreferenceKey() {
        return "backup_last_date_local_auto";
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visitLocalAutoBackup(this);
    }
}

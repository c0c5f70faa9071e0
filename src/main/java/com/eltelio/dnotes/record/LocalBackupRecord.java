/*
 * Records manual local backups. The saved dates live under this key, so renaming it would orphan
 * them.
 */
package com.eltelio.dnotes.record;

/**
 * A manual local backup.
 */
public class LocalBackupRecord implements BackupRecord {

    @Override
    public String getPreferenceKey() {
        return "backup_last_date_local";
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visitLocalBackup(this);
    }
}

package com.eltelio.dnotes.record;

/**
 * One kind of backup whose last date is kept under its own preference key.
 */
public interface BackupRecord {

    String getPreferenceKey();

    void accept(Visitor visitor);

    /** Keeps the time of the last backup of a record kind. */
    interface Store {

        void save(BackupRecord record, long time);
    }

    /** One method per record kind. */
    interface Visitor {

        void visitDriveBackup(DriveBackupRecord driveBackupRecord);

        void visitLocalAutoBackup(LocalAutoBackupRecord localAutoBackupRecord);

        void visitLocalBackup(LocalBackupRecord localBackupRecord);

        void visitDriveSync(DriveSyncRecord driveSyncRecord);
    }
}

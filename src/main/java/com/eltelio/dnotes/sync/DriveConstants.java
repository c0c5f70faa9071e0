package com.eltelio.dnotes.sync;

/**
 * Names the Drive backup and sync share.
 */
public final class DriveConstants {

    /**
     * Request code of the Google sign-in screen. It is 0, the code BackupActivity also starts the
     * auth recovery screen with, so a recovery result signs in the same way.
     */
    public static final int REQUEST_CODE_SIGN_IN = 0;

    public static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    /** The setting holding the Drive root URL; Google's when it is not set. */
    public static final String ROOT_URL_SETTING = "drive_root_url";

    /** The file auto sync writes into the backup folder. */
    public static final String SYNC_FILE_NAME = "auto_sync.txt";

    private DriveConstants() {
    }

    /** The Drive folder that holds the backups and the sync file. */
    public static String backupFolderName() {
        return "Notes";
    }
}

package com.eltelio.dnotes.sync;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

/**
 * The screen's access to Google Drive: sign-in, and the file calls of a backup. Every call returns a
 * Task whose listeners run on the main thread.
 */
public interface DriveClient {

    /** Told how a sign-in started by {@link #signIn(Activity)} ended. */
    interface Callback {

        void onDriveClientReady();

        void onDriveCouldNotSignIn();
    }

    boolean isSignedIn();

    /** Whether the signed-in account granted what auto sync needs. */
    boolean isAutoSyncEnabled();

    /**
     * Opens the Google sign-in screen; its result comes back through
     * {@link #handleActivityResult(int, int, Intent)}.
     *
     * @throws IllegalStateException when this device has no Google sign-in
     */
    void signIn(Activity activity);

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    Task<FileList> listFiles(String query, String spaces);

    Task<File> createFolder(String name, String parentId);

    Task<File> uploadFile(String name, String mimeType, String folderId, String content);

    Task<File> updateFile(String fileId, String content);
}

/*
 * Implements DriveClient on Google Sign-In and the Drive v3 Java client. signIn launches the
 * sign-in activity with the drive.file scope. handleActivityResult, which the screen feeds its
 * activity results, turns the outcome into onDriveClientReady or onDriveCouldNotSignIn. Each file
 * call builds a fresh Drive service through buildDrive, so it acts as the account signed in when
 * the call runs, and it wraps the blocking request in Tasks.call on the given executor. upload and
 * update are static so that AutoSyncService can call them on its own thread with its own Drive.
 */
package com.eltelio.dnotes.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eltelio.dnotes.util.Logger;
import com.eltelio.dnotes.util.Settings;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.Collections;
import java.util.concurrent.Executor;

/**
 * The Drive client on the Drive v3 library. The calls run on the given executor as the account last
 * signed in; an account that is not signed in fails them with UserRecoverableAuthIOException.
 */
public class DriveClientImpl implements DriveClient {

    private static final String TAG = DriveClientImpl.class.getSimpleName();
    /**
     * These are the fields requested for each returned File; anything else on it stays null.
     * listFiles wraps them in files(...) because a list response nests its files.
     */
    private static final String FILE_FIELDS = "id, name, mimeType, parents";

    private final Activity activity;
    private final Callback callback;
    private final Executor executor;

    public DriveClientImpl(Activity activity, Callback callback, Executor executor) {
        this.activity = activity;
        this.callback = callback;
        this.executor = executor;
    }

    /**
     * A Drive service for the account last signed in (or none), at the root URL of the setting
     * {@link DriveConstants#ROOT_URL_SETTING}, Google's when unset.
     */
    static Drive buildDrive(Context context) {
        // A null account is accepted here, so building the service itself never fails for lack of
        // a sign-in.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        // The drive.file scope limits access to files that this app created or opened.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(account != null ? account.getAccount() : null);
        // The setting is read on each build, so a changed root URL applies to the next call.
        String rootUrl = Settings.getInstance(context).getString(DriveConstants.ROOT_URL_SETTING, Drive.DEFAULT_ROOT_URL);
        return new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setRootUrl(rootUrl)
                .setApplicationName(context.getPackageName())
                .build();
    }

    @Override
    public boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    @Override
    public boolean isAutoSyncEnabled() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            // Being signed in is not enough: the account must also have granted drive.file, which
            // appears in its granted scopes.
            for (Scope scope : account.getGrantedScopes()) {
                if (DriveScopes.DRIVE_FILE.equals(scope.getScopeUri())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void signIn(Activity activity) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .build();
        Intent intent = GoogleSignIn.getClient(activity, options).getSignInIntent();
        // This check runs before startActivityForResult, which would otherwise throw
        // ActivityNotFoundException when nothing handles the intent.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            throw new IllegalStateException("Google sign-in is not available on this device");
        }
        activity.startActivityForResult(intent, DriveConstants.REQUEST_CODE_SIGN_IN);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, so the screen can pass every activity
        // result through here.
        if (requestCode != DriveConstants.REQUEST_CODE_SIGN_IN) {
            return;
        }
        // Backing out of or cancelling the sign-in screen lands here and reports failure without
        // reading data.
        if (resultCode != Activity.RESULT_OK) {
            Logger.warning(TAG, "Google sign-in cancelled");
            callback.onDriveCouldNotSignIn();
            return;
        }
        // The account is not passed on; later calls find it again through getLastSignedInAccount.
        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener(account -> {
                    Logger.info(TAG, "Signed into google drive");
                    callback.onDriveClientReady();
                })
                .addOnFailureListener(e -> {
                    Logger.error(TAG, "Google sign-in failed", e);
                    callback.onDriveCouldNotSignIn();
                });
    }

    @Override
    public Task<FileList> listFiles(String query, String spaces) {
        // The Drive service is built inside the task, so both building it and the network request
        // happen on the executor.
        return Tasks.call(executor, () -> buildDrive(activity).files().list()
                .setQ(query)
                .setSpaces(spaces)
                .setFields("files(" + FILE_FIELDS + ")")
                .execute());
    }

    @Override
    public Task<File> createFolder(String name, String parentId) {
        // A null parentId leaves parents unset, so Drive creates the folder at the root of My
        // Drive.
        File metadata = new File()
                .setName(name)
                .setMimeType(DriveConstants.FOLDER_MIME_TYPE)
                .setParents(parentId != null ? Collections.singletonList(parentId) : null);
        // The metadata is built on the caller's thread; only the request runs on the executor.
        return Tasks.call(executor, () -> buildDrive(activity).files().create(metadata).setFields(FILE_FIELDS).execute());
    }

    @Override
    public Task<File> uploadFile(String name, String mimeType, String folderId, String content) {
        return Tasks.call(executor, () -> upload(buildDrive(activity), name, mimeType, folderId, content));
    }

    @Override
    public Task<File> updateFile(String fileId, String content) {
        return Tasks.call(executor, () -> update(buildDrive(activity), fileId, content));
    }

    /** Creates the file with its content in one multipart request. */
    static File upload(Drive drive, String name, String mimeType, String folderId, String content) throws java.io.IOException {
        // The folder id is wrapped in a one-item list as the file's only parent.
        File metadata = new File()
                .setName(name)
                .setMimeType(mimeType)
                .setParents(Collections.singletonList(folderId));
        Drive.Files.Create create = drive.files().create(metadata, ByteArrayContent.fromString(mimeType, content)).setFields(FILE_FIELDS);
        // Without direct upload the client would first open a resumable upload session; here the
        // whole content is already in memory as a string.
        create.getMediaHttpUploader().setDirectUploadEnabled(true);
        return create.execute();
    }

    /** Replaces the file's content, keeping its name and folder. */
    static File update(Drive drive, String fileId, String content) throws java.io.IOException {
        // Null metadata changes only the content, and the media type is fixed to text/plain
        // whatever type the file was uploaded with.
        Drive.Files.Update update = drive.files().update(fileId, null, ByteArrayContent.fromString("text/plain", content)).setFields(FILE_FIELDS);
        update.getMediaHttpUploader().setDirectUploadEnabled(true);
        return update.execute();
    }
}

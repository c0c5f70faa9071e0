/*
 * Runs a Drive sync off the main thread. onStartCommand hands the work to a single-thread
 * executor, and the result comes back to the main looper through a Handler. sync() exports the
 * notes as JSON, finds or creates the backup folder by name, then updates the sync file inside it
 * or uploads a new one. It uses DriveClientImpl's static helpers with a Drive built for the last
 * signed-in account. The sync date is saved and the next sync scheduled only after the upload
 * succeeds; any exception skips both and is carried in the event.
 */
package com.eltelio.dnotes.sync;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.eltelio.dnotes.db.BackupSettings;
import com.eltelio.dnotes.db.JsonHelperImpl;
import com.eltelio.dnotes.event.AutoSyncCompleteEvent;
import com.eltelio.dnotes.record.DriveSyncRecord;
import com.eltelio.dnotes.record.SettingsBackupRecordStore;
import com.eltelio.dnotes.util.BackupScheduler;
import com.eltelio.dnotes.util.FileUtils;
import com.eltelio.dnotes.util.Logger;
import com.eltelio.dnotes.util.Settings;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Drive auto sync: exports the notes and categories into the sync file of the Drive backup folder,
 * records the sync date and schedules the next sync, then posts a sticky AutoSyncCompleteEvent
 * (with the error when it failed) on the main thread.
 */
public class AutoSyncService extends Service {

    private static final String TAG = AutoSyncService.class.getSimpleName();

    /**
     * Starts go through this shared object. start copies the intent before setting the class, so
     * the caller's intent is left unchanged.
     */
    public static final Starter starter = new Starter();

    public static class Starter {

        public void start(Context context, Intent intent) {
            context.startService(new Intent(intent).setClass(context, AutoSyncService.class));
        }
    }

    /**
     * A single thread, so syncs started close together run one after another, never at the same
     * time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "Starting auto sync with google drive");
        FileUtils.init(this);
        executor.execute(() -> {
            AutoSyncCompleteEvent event;
            try {
                // Any Exception, not only IOException, becomes the event's error, so a failed sync
                // still reaches stopSelf.
                event = new AutoSyncCompleteEvent(sync(), null);
            } catch (Exception e) {
                Logger.error(TAG, "Auto sync with google drive failed", e);
                event = new AutoSyncCompleteEvent(null, e);
            }
            final AutoSyncCompleteEvent completeEvent = event;
            // Posting and stopping happen on the main thread. The event is sticky so that a screen
            // that registers later still receives the last result.
            mainHandler.post(() -> {
                EventBus.getDefault().postSticky(completeEvent);
                // stopSelf(startId) stops the service only when no later start has arrived, so a
                // queued sync keeps the service and its executor alive.
                stopSelf(startId);
            });
        });
        return START_NOT_STICKY;
    }

    private AutoSyncCompleteEvent.Result sync() throws IOException {
        String export = new JsonHelperImpl().createExport(false).toJson();
        Drive drive = DriveClientImpl.buildDrive(this);
        FileList folders = drive.files().list()
                .setQ("name = '" + DriveConstants.backupFolderName() + "'")
                .setSpaces("drive")
                .execute();
        File folder;
        // When several folders share the name, the first one in the listing is used.
        if (!folders.getFiles().isEmpty()) {
            folder = folders.getFiles().get(0);
        } else {
            folder = drive.files().create(new File().setName(DriveConstants.backupFolderName()).setMimeType(DriveConstants.FOLDER_MIME_TYPE)).execute();
        }
        // The sync file is looked for only among the chosen folder's children, so a file with the
        // same name elsewhere is left alone.
        FileList existing = drive.files().list()
                .setQ("name = '" + DriveConstants.SYNC_FILE_NAME + "' and '" + folder.getId() + "' in parents")
                .setSpaces("drive")
                .execute();
        // Updating in place keeps a single sync file; a new one is uploaded only when none is
        // found in the folder.
        if (!existing.getFiles().isEmpty()) {
            DriveClientImpl.update(drive, existing.getFiles().get(0).getId(), export);
        } else {
            DriveClientImpl.upload(drive, DriveConstants.SYNC_FILE_NAME, "text/plain", folder.getId(), export);
        }
        // This is reached only when the update or upload returned without throwing.
        new SettingsBackupRecordStore(Settings.getInstance(this)).save(new DriveSyncRecord(), System.currentTimeMillis());
        BackupSettings.enableDriveAutoSync(this, new BackupScheduler(this, (AlarmManager) getSystemService(Context.ALARM_SERVICE)));
        // The notes carry no attachments, so none is left to upload once the export is written.
        return new AutoSyncCompleteEvent.Result(0);
    }

    @Override
    public void onDestroy() {
        // shutdown lets a task that is already running finish but accepts no new ones.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

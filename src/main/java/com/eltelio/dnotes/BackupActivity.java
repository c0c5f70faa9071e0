/*
 * Runs the backup screen: manual local and Google Drive backups, restores from a local file or a
 * file picked through a chooser, a plain-text data export, and the local auto-backup and Drive
 * auto-sync switches. A tap passes through isBusy, a storage permission request and
 * onBackupOptionSelected, and most actions then wait on runAfterPinCheck. A Drive action started
 * before sign-in is kept in pendingDriveAction and is resumed or dropped from the
 * DriveClient.Callback methods. Every restore goes through restoreFromFilePath, which chooses a
 * confirmation dialog by file type before runRestore runs a DataOperationTask. A visible progress
 * bar or a pending restart counts as busy, and result codes set along the way tell the calling
 * screen what changed.
 */
package com.eltelio.dnotes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.eltelio.dnotes.base.BaseActivity;
import com.eltelio.dnotes.clean.presentation.util.injection.ViewAttacher;
import com.eltelio.dnotes.clean.presentation.util.view.MessageViews;
import com.eltelio.dnotes.clean.presentation.util.view.SnackbarDuration;
import com.eltelio.dnotes.clean.presentation.util.view.SnackbarManager;
import com.eltelio.dnotes.db.BackupSettings;
import com.eltelio.dnotes.db.JsonHelper;
import com.eltelio.dnotes.db.JsonHelperImpl;
import com.eltelio.dnotes.dialog.LocalBackupTask;
import com.eltelio.dnotes.dialog.PinDialog;
import com.eltelio.dnotes.dialog.common.ConfirmDialog;
import com.eltelio.dnotes.event.AutoBackupCompletedEvent;
import com.eltelio.dnotes.event.AutoSyncCompleteEvent;
import com.eltelio.dnotes.event.ProPurchaseSuccessEvent;
import com.eltelio.dnotes.event.ProPurchasesUpdatedEvent;
import com.eltelio.dnotes.intent.IntentHelper;
import com.eltelio.dnotes.intent.IntentResolver;
import com.eltelio.dnotes.operation.DataOperation;
import com.eltelio.dnotes.pro.ProFeature;
import com.eltelio.dnotes.pro.ProSection;
import com.eltelio.dnotes.record.BackupRecord;
import com.eltelio.dnotes.record.DriveBackupRecord;
import com.eltelio.dnotes.record.DriveSyncRecord;
import com.eltelio.dnotes.record.LocalAutoBackupRecord;
import com.eltelio.dnotes.record.LocalBackupRecord;
import com.eltelio.dnotes.record.SettingsBackupRecordStore;
import com.eltelio.dnotes.service.AutoBackupService;
import com.eltelio.dnotes.sync.AutoSyncService;
import com.eltelio.dnotes.sync.DriveClient;
import com.eltelio.dnotes.sync.DriveClientImpl;
import com.eltelio.dnotes.sync.DriveConstants;
import com.eltelio.dnotes.task.BackgroundTask;
import com.eltelio.dnotes.task.DataOperationTask;
import com.eltelio.dnotes.util.AppRestarter;
import com.eltelio.dnotes.util.BackupScheduler;
import com.eltelio.dnotes.util.ColorUtils;
import com.eltelio.dnotes.util.FileUris;
import com.eltelio.dnotes.util.FileUtils;
import com.eltelio.dnotes.util.Logger;
import com.eltelio.dnotes.util.view.SwitchWithEnhancedCheckedChangedListener;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives clicks on the backup and restore rows and the Drive client's sign-in outcome;
 * subscriber methods take EventBus events from the auto-backup, auto-sync and purchase flows.
 */
public class BackupActivity extends BaseActivity implements View.OnClickListener, DriveClient.Callback {

    private static final String TAG = BackupActivity.class.getSimpleName();

    /**
     * Marks a sign-in that was started by turning on the Drive auto-sync switch, so the sign-in
     * callbacks know to start or cancel auto-sync.
     */
    class AutoSyncRequest implements DriveAction {

        @Override
        public void accept(DriveActionCallback callback) {
            callback.onAutoSyncRequest(this);
        }
    }

    /**
     * Marks a sign-in that was started by the manual Drive backup row; once signed in the backup
     * confirmation is shown, and on failure nothing else happens.
     */
    class DriveBackupRequest implements DriveAction {

        @Override
        public void accept(DriveActionCallback callback) {
            callback.onDriveBackupRequest(this);
        }
    }

    /**
     * A two-case visitor: each request calls the one callback method that matches its own type, so
     * the sign-in handlers choose their action without instanceof checks.
     */
    public interface DriveAction {

        void accept(DriveActionCallback callback);

        /**
         * Implemented anonymously in onDriveClientReady and onDriveCouldNotSignIn, one for success
         * and one for failure.
         */
        interface DriveActionCallback {

            void onAutoSyncRequest(AutoSyncRequest request);

            void onDriveBackupRequest(DriveBackupRequest request);
        }
    }

    private CoordinatorLayout coordinatorLayout;
    private SwitchWithEnhancedCheckedChangedListener localAutoBackupSwitch;
    private ProgressBar progressBar;
    private DriveClient driveClient;
    /**
     * Formats the last backup and sync labels; the pattern gives day-month-year with a 24-hour
     * time, in the device locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
    /**
     * Set just before ensureDriveSignedIn and read in the sign-in callbacks; it stays null when
     * the action ran straight away because the client was already signed in.
     */
    private DriveAction pendingDriveAction;
    private ImageView localAutoBackupUpgradeIcon;
    private TextView lastLocalBackupText;
    private TextView lastDriveBackupText;
    private TextView lastDriveSyncText;
    private TextView lastLocalAutoBackupText;
    private BackupRecord.Store backupRecordStore;
    private SwitchWithEnhancedCheckedChangedListener driveAutoSyncSwitch;
    private ImageView driveAutoSyncUpgradeIcon;
    private final JsonHelper jsonHelper = new JsonHelperImpl();
    /**
     * Result of the local import screen (request code 1000), kept until onResume so the restore
     * starts once the activity is in the foreground.
     */
    private Intent pendingBackupIntent = null;
    /**
     * Analytics label for the restore in progress; runRestore logs it only on success and then
     * resets it to empty so it is logged once.
     */
    private String restoreSource = "";
    /**
     * Chosen in the old-format restore dialog; its index-to-action mapping is in
     * driveRestoreWithActions.
     */
    private DataOperation.RestoreAction restoreAction = DataOperation.RestoreAction.DELETE_ALL;
    /**
     * True from startDriveAutoSync until the auto-sync completion event arrives, which blocks a
     * second start and lets the handler ignore events from syncs this screen did not start.
     */
    private boolean autoSyncRunning = false;
    /**
     * Once the PIN has been entered, later protected actions on this instance run without asking
     * again; it is a plain field, so a new activity instance asks again.
     */
    private boolean pinVerified;
    /**
     * Makes the "connected to Google Drive" snackbar appear only on the first ready callback of
     * this instance.
     */
    private boolean driveConnectedShown = false;
    private BackupScheduler backupScheduler;
    /**
     * Set once a restore that includes settings schedules an app restart; isBusy then blocks every
     * further action.
     */
    private boolean restartPending = false;

    /**
     * Being static, the one worker thread is shared by every instance of this screen, so Drive
     * work from a recreated activity queues behind earlier work in order.
     */
    private static final ExecutorService DRIVE_EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_backup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scheduler and Drive client must exist before initViews, because the switch listeners
        // and their first background loads use both.
        backupScheduler = new BackupScheduler(this, (AlarmManager) getSystemService(Context.ALARM_SERVICE));
        // The Drive client runs on one single-thread executor that all instances share, so its
        // work does not run on the main thread.
        driveClient = new DriveClientImpl(this, this, DRIVE_EXECUTOR);
        // Wraps the base class settings; saving a record here is what later makes
        // loadLastBackupDate show its date.
        backupRecordStore = new SettingsBackupRecordStore(settings);
        initViews();
        requestStoragePermissionIfNeeded();
        // Default result; successful restores, syncs or purchases replace it with 1010 or 1012.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void applyPresentation(ViewAttacher presentation) {
        presentation.attach(this);
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume()");
        super.onResume();
        // onActivityResult runs before onResume, so a file returned by the import screen is
        // handled here, after the activity is back in the foreground.
        if (pendingBackupIntent != null) {
            String fullPath = pendingBackupIntent.getStringExtra("key_backup_full_file_path");
            Logger.info(TAG, "Full of path of local backup file: " + fullPath);
            restoreSource = "BA_restore_local";
            if (fullPath != null) {
                restoreFromFilePath(fullPath);
            }
            // Cleared even when the path extra is missing, so one result is never processed twice.
            pendingBackupIntent = null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupLocalAutoBackupSwitch() {
        localAutoBackupUpgradeIcon = findViewById(R.id.image_local_backup_upgrade_to_pro);
        localAutoBackupUpgradeIcon.setOnClickListener((v) -> showProUpgrade(ProSection.BACKUP, ProFeature.BACKUP_LOCAL_AUTO));
        localAutoBackupSwitch = findViewById(R.id.switch_auto_backup_local);
        // Intercepts the finger lift only: while busy the touch is swallowed, and turning the
        // switch on needs confirmation first. Turning it off passes through (returns false) and
        // toggles directly.
        localAutoBackupSwitch.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isBusy()) {
                    return true;
                }
                // Unchecked here means this tap would check it. The touch is consumed so the
                // switch stays off, and the Yes button calls performClick, which toggles it and
                // fires the checked-change listener below.
                if (!localAutoBackupSwitch.isChecked()) {
                    final ConfirmDialog dialog = new ConfirmDialog(BackupActivity.this);
                    dialog.title(getString(R.string.md_attention));
                    dialog.content(getString(R.string.auto_backup_overwrite_warning));
                    dialog.positive(getString(R.string.md_yes), (d) -> v.performClick());
                    dialog.negative(getString(R.string.md_no));
                    dialog.build().showWithInput("");
                    return true;
                }
            }
            return false;
        });
        // Reached only after confirmation or when turning off; without storage permission the
        // switch is reverted and the schedule cleared instead of starting the service.
        localAutoBackupSwitch.setOnCheckedChangeListener((localSwitch, isChecked) -> {
            if (isChecked) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, (isGranted) -> {
                    if (isGranted) {
                        AutoBackupService.start(BackupActivity.this, new Intent());
                    } else {
                        Logger.warning(TAG, "User has not granted 'WRITE_EXTERNAL_STORAGE' permission which is require by AutoBackupService");
                        cancelAutoBackup();
                    }
                });
            } else {
                cancelAutoBackup();
            }
        });
        // Reads the stored schedule off the main thread; zero means no auto backup is scheduled.
        // setCheckedSilently sets the state without running the listener above, so loading it does
        // not start or cancel anything.
        BackgroundTask.runInBackground(this, new BackgroundTask.Work<Long>() {

            @Override
            public Long run() {
                return BackupSettings.getLocalAutoBackupSetting(BackupActivity.this);
            }

            @Override
            public void handle(Long scheduled) {
                // The pro state check must follow the loaded value, since refreshProStateSwitches
                // may uncheck a switch a free user or a missing permission cannot keep.
                localAutoBackupSwitch.setCheckedSilently(scheduled != 0, false);
                refreshProStateSwitches();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupDriveAutoSyncSwitch() {
        driveAutoSyncUpgradeIcon = findViewById(R.id.image_backup_drive_auto_sync_upgrade_to_pro);
        driveAutoSyncUpgradeIcon.setOnClickListener((v) -> showProUpgrade(ProSection.BACKUP, ProFeature.BACKUP_CLOUD_SYNC));
        driveAutoSyncSwitch = findViewById(R.id.switch_backup_drive_auto_sync);
        // Same touch gating as the local switch: busy taps are swallowed and enabling asks for
        // confirmation before performClick toggles the switch.
        driveAutoSyncSwitch.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isBusy()) {
                    return true;
                }
                if (!driveAutoSyncSwitch.isChecked()) {
                    final ConfirmDialog dialog = new ConfirmDialog(BackupActivity.this);
                    dialog.title(getString(R.string.backup_auto_sync));
                    dialog.content(getString(R.string.md_backup_auto_sync_enable_confirmation));
                    dialog.positive(getString(R.string.md_yes), (d) -> v.performClick());
                    dialog.negative(getString(R.string.md_no));
                    dialog.build().show();
                    return true;
                }
            }
            return false;
        });
        // Enabling starts a sync at once when already signed in; otherwise the request is parked
        // in pendingDriveAction and continued by onDriveClientReady or undone by
        // onDriveCouldNotSignIn.
        driveAutoSyncSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, (isGranted) -> {
                    if (isGranted) {
                        if (driveClient.isSignedIn()) {
                            startDriveAutoSync();
                        } else {
                            showProgress(true);
                            pendingDriveAction = new AutoSyncRequest();
                            // If sign-in cannot even start, the switch is put back to off without
                            // running its listener.
                            ensureDriveSignedIn(() -> driveAutoSyncSwitch.setCheckedSilently(false, false));
                        }
                    } else {
                        Logger.warning(TAG, "User has not granted 'WRITE_EXTERNAL_STORAGE' permission which is require for auto sync to google drive");
                        cancelDriveAutoSync();
                    }
                });
            } else {
                cancelDriveAutoSync();
            }
        });
        BackgroundTask.runInBackground(this, new BackgroundTask.Work<Long>() {

            @Override
            public Long run() {
                return BackupSettings.getDriveAutoSyncSetting(BackupActivity.this);
            }

            @Override
            public void handle(Long scheduled) {
                // Shown as on only when a schedule is stored and the Drive client also reports
                // auto-sync enabled; either one missing shows it off.
                driveAutoSyncSwitch.setCheckedSilently(scheduled != 0 && driveClient != null && driveClient.isAutoSyncEnabled(), false);
                refreshProStateSwitches();
            }
        });
    }

    private void bindLastBackupViews() {
        lastLocalAutoBackupText = findViewById(R.id.text_backup_last_date_local_auto);
        loadLastBackupDate(new LocalAutoBackupRecord());

        lastLocalBackupText = findViewById(R.id.text_backup_last_date_local);
        loadLastBackupDate(new LocalBackupRecord());

        lastDriveBackupText = findViewById(R.id.text_backup_last_date_drive);
        loadLastBackupDate(new DriveBackupRecord());

        lastDriveSyncText = findViewById(R.id.text_backup_last_date_drive_auto_sync);
        loadLastBackupDate(new DriveSyncRecord());
    }

    private void initViews() {
        coordinatorLayout = findViewById(R.id.layout_coordinator_backup);
        findViewById(R.id.layout_backup_local).setOnClickListener(this);
        findViewById(R.id.layout_restore_local).setOnClickListener(this);
        findViewById(R.id.layout_backup_drive).setOnClickListener(this);
        findViewById(R.id.layout_restore_drive).setOnClickListener(this);
        findViewById(R.id.layout_backup_export_data).setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar_backup);
        // Switches
        setupLocalAutoBackupSwitch();
        setupDriveAutoSyncSwitch();
        // Last backup dates
        bindLastBackupViews();
    }

    private void cancelAutoBackup() {
        Logger.warning(TAG, "Cancelling scheduled auto backup and updating database");
        // Silent uncheck keeps the checked-change listener from calling this method again.
        localAutoBackupSwitch.setCheckedSilently(false, false);
        BackupSettings.disableLocalAutoBackup(this, backupScheduler);
    }

    private void cancelDriveAutoSync() {
        Logger.warning(TAG, "Cancelling scheduled drive auto sync and updating database");
        driveAutoSyncSwitch.setCheckedSilently(false, false);
        BackupSettings.disableDriveAutoSync(this, backupScheduler);
    }

    @Override
    public void onBackPressed() {
        if (!isBusy()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button goes through onBackPressed so it is blocked the same way while busy.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Besides answering, this shows the "please wait" message whenever it returns true. Because
     * showProgress uses INVISIBLE, isShown is false once progress is hidden.
     */
    private boolean isBusy() {
        if (progressBar.isShown() || restartPending) {
            MessageViews.INSTANCE.showWithDuration(this, getString(R.string.please_wait), Toast.LENGTH_LONG);
            return true;
        }
        return false;
    }

    private void onBackupOptionSelected(int id) {
        Runnable action = null;
        switch (id) {
            // Request code 1000 is matched in onActivityResult; the chosen file is restored in
            // onResume.
            case R.id.layout_restore_local:
                startActivityForResult(new Intent(BackupActivity.this, ImportDataFromFileActivity.class), 1000);
                break;
            case R.id.layout_backup_local:
                action = BackupActivity.this::showLocalBackupTask;
                break;
            // Starts right away when signed in, otherwise after sign-in; the empty denial callback
            // means a failed sign-in start only hides progress.
            case R.id.layout_backup_drive:
                if (driveClient.isSignedIn()) {
                    showDriveBackupConfirmation();
                } else {
                    showProgress(true);
                    pendingDriveAction = new DriveBackupRequest();
                    ensureDriveSignedIn(() -> {
                    });
                }
                break;
            case R.id.layout_restore_drive:
                driveRestoreConfirmation();
                break;
            case R.id.layout_backup_export_data:
                action = BackupActivity.this::exportData;
                break;
        }
        // Only local backup and export set an action here and get a PIN check; the Drive rows do
        // their own checks inside showDriveBackupConfirmation and driveRestoreConfirmation.
        if (action != null) {
            runAfterPinCheck(action);
        }
    }

    @Override
    public void onClick(View v) {
        if (isBusy()) {
            return;
        }
        // Every row, including restores, requires storage permission first; when it is denied the
        // tap is dropped with no message from this method.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, (isGranted) -> {
            if (isGranted) {
                onBackupOptionSelected(v.getId());
            }
        });
    }

    @Override
    public void onDriveClientReady() {
        Logger.debug(TAG, "onDriveClientReady()");
        // The progress shown while waiting for sign-in is hidden only together with this first
        // snackbar.
        if (!driveConnectedShown) {
            SnackbarManager.INSTANCE
                    .show(coordinatorLayout, R.string.connected_to_google_drive, SnackbarDuration.SHORT)
                    .display();
            showProgress(false);
            driveConnectedShown = true;
        }
        // The parked request picks the follow-up: auto-sync starts the sync service, a manual
        // backup shows its confirmation.
        if (pendingDriveAction != null) {
            pendingDriveAction.accept(new DriveAction.DriveActionCallback() {

                @Override
                public void onAutoSyncRequest(AutoSyncRequest request) {
                    startDriveAutoSync();
                }

                @Override
                public void onDriveBackupRequest(DriveBackupRequest request) {
                    showDriveBackupConfirmation();
                }
            });
        } else {
            Logger.warning(TAG, "Drive action requested before sign is required");
        }
    }

    @Override
    public void onDriveCouldNotSignIn() {
        Logger.debug(TAG, "onDriveCouldNotSignIn()");
        showProgress(false);
        // Only an auto-sync request needs undoing, because the switch was already on; a manual
        // backup just ends with progress hidden.
        if (pendingDriveAction != null) {
            pendingDriveAction.accept(new DriveAction.DriveActionCallback() {

                @Override
                public void onAutoSyncRequest(AutoSyncRequest request) {
                    cancelDriveAutoSync();
                }

                @Override
                public void onDriveBackupRequest(DriveBackupRequest request) {
                    // Do nothing
                }
            });
        } else {
            Logger.warning(TAG, "Drive action requested before sign is required");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAutoBackupCompletedEvent(AutoBackupCompletedEvent event) {
        Logger.info(TAG, "Auto backup completed event received");
        if (event.getError() != null) {
            Logger.error(TAG, "Could not complete auto backup", event.getError());
            MessageViews.INSTANCE.showError(BackupActivity.this, getString(R.string.backup_failed));
        } else {
            loadLastBackupDate(new LocalAutoBackupRecord());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpgradeToProPurchaseSuccessEvent(ProPurchaseSuccessEvent event) {
        setResult(1012);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpgradeToProPurchasesUpdatedEvent(ProPurchasesUpdatedEvent event) {
        if (localAutoBackupUpgradeIcon != null && localAutoBackupSwitch != null && driveAutoSyncUpgradeIcon != null && driveAutoSyncSwitch != null) {
            refreshProStateSwitches();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleAutoSyncServiceCompleteEvent(AutoSyncCompleteEvent event) {
        Logger.info(TAG, "Completed event received from auto sync service");
        // This handler is sticky, so a completion posted while the screen was gone is delivered on
        // subscription; without a sync started by this instance it is only removed.
        if (autoSyncRunning) {
            if (event.getResult() != null) {
                loadLastBackupDate(new DriveSyncRecord());
                setResult(1010);
                // Example: zero pending attachments gives the short success snackbar; three
                // pending gives the indefinite "still uploading" snackbar, which stays until OK is
                // pressed.
                int pendingAttachments = event.getResult().getPendingAttachmentCount();
                if (pendingAttachments == 0) { // No attachments left to upload
                    Logger.info(TAG, "Data successfully sync with google drive");
                    SnackbarManager.INSTANCE
                            .show(coordinatorLayout, R.string.backup_auto_sync_success_complete, SnackbarDuration.LONG)
                            .display();
                } else { // Notes were uploaded but attachments are still being uploaded
                    Logger.debug(TAG, "Data successfully sync with google drive but waiting for " + pendingAttachments + " attachments to be uploaded");
                    SnackbarManager.INSTANCE
                            .show(coordinatorLayout, R.string.backup_auto_sync_attachments_still_uploading, SnackbarDuration.INDEFINITE)
                            .setAction(R.string.ok, view -> Unit.INSTANCE)
                            .display();
                }
            } else {
                Logger.warning(TAG, "Could not sync data with google drive: " + (event.getError() != null ? event.getError().getLocalizedMessage() : ""));
                // An auth error that carries a resolvable recovery intent is sent back through the
                // sign-in request code, so the Drive client's activity result handling can
                // continue it.
                if (event.getError() instanceof UserRecoverableAuthIOException) {
                    Intent recoveryIntent = ((UserRecoverableAuthIOException) event.getError()).getIntent();
                    if (IntentResolver.canResolve(BackupActivity.this, recoveryIntent, null)) {
                        startActivityForResult(recoveryIntent, DriveConstants.REQUEST_CODE_SIGN_IN);
                    } else {
                        Logger.error(TAG, "Could not recover by authenticating user", event.getError());
                        MessageViews.INSTANCE.showError(BackupActivity.this, getString(R.string.backup_auto_sync_failed));
                    }
                } else {
                    MessageViews.INSTANCE.showError(BackupActivity.this, getString(R.string.backup_auto_sync_failed));
                }
                // On any failure the schedule is cleared and the switch turned off, even when
                // recovery was launched.
                cancelDriveAutoSync();
            }
        }
        // Consume the sticky event so it is not delivered again
        boolean removed = getEventBus().removeStickyEvent(event);
        Logger.info(TAG, "Removing auto sync completed sticky event: " + removed);
        showProgress(false);
        autoSyncRunning = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The progress bar is shown for every result and is hidden only in the branches below. A
        // Drive file pick that returns a file keeps it visible while the restore is prepared.
        showProgress(true);
        // A null data intent hides the progress for any request code, including a cancelled
        // picker.
        if (data != null) {
            // Import screen result: progress is hidden and an OK result is stored for onResume.
            if (requestCode == 1000) {
                Logger.info(TAG, "REQUEST_CODE_GET_LOCAL_BACKUP_FILE_PATH");
                showProgress(false);
                if (resultCode == Activity.RESULT_OK) {
                    pendingBackupIntent = data;
                }
            } else if (requestCode == 1) {
                Logger.info(TAG, "REQUEST_CODE_PICK_FILE_TO_RESTORE");
                Uri uri = data.getData();
                if (uri != null && resultCode == Activity.RESULT_OK) {
                    driveRestoreFromUri(uri);
                } else {
                    showProgress(false);
                }
            }
            // Called for every request code that returns data, after the branches above, so the
            // Drive client also sees its own sign-in results.
            driveClient.handleActivityResult(requestCode, resultCode, data);
        } else {
            showProgress(false);
        }
    }

    private void requestStoragePermissionIfNeeded() {
        // Once permission is granted the stored flag is removed, so the request is not repeated on
        // later visits.
        if (ConfirmOptions.isStoragePermissionRequiredForAutoBackup()) {
            Logger.info(TAG, "Requesting write to storage permission required for auto backup operation");
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, (isGranted) -> {
                if (isGranted) {
                    settings.remove("is_write_external_storage_permission_required_for_auto_backup_operation");
                } else {
                    Logger.debug(TAG, "Write to external storage permission denied");
                }
            });
        }
    }

    private void showLocalBackupTask() {
        Logger.debug(TAG, "showAndExecuteLocalBackupTask()");
        // LocalBackupTask supplies the file name and options; progress is turned on just after it
        // starts and hidden when it is dismissed or the backup task finishes.
        new LocalBackupTask(new LocalBackupTask.Callback() {

            @Override
            public void onDismissed() {
                showProgress(false);
            }

            @Override
            public void onFileReady(String file, boolean includeDescriptions, boolean includeSettings) {
                DataOperation operation = new DataOperation(DataOperation.Type.BACKUP, file, includeSettings, includeDescriptions);
                new DataOperationTask(operation, isProUser(), (success, data) -> {
                    if (success) {
                        String fullPath = data.getString("key_backup_full_file_path", "");
                        // When no path comes back the suffix is the empty path itself, so the
                        // message ends without a colon.
                        SnackbarManager.INSTANCE
                                .show(coordinatorLayout, getString(R.string.data_successfully_backed_up) + (!TextUtils.isEmpty(fullPath) ? ": " + fullPath : fullPath), SnackbarDuration.INDEFINITE)
                                .setAction(R.string.ok, view -> Unit.INSTANCE)
                                .display();
                        BackupRecord record = new LocalBackupRecord();
                        // The timestamp is stored before loadLastBackupDate reads it back, so the
                        // label shows this backup at once.
                        backupRecordStore.save(record, System.currentTimeMillis());
                        loadLastBackupDate(record);
                        Logger.info(TAG, "Local backup successful");
                        getAnalytics().logEvent(TAG, "backup_restore", "BA_backup_local");
                    } else {
                        MessageViews.INSTANCE.showError(BackupActivity.this, getString(R.string.backup_failed));
                        Logger.warning(TAG, "ERROR - Local backup failed!");
                    }
                    showProgress(false);
                }).execute();
            }
        }).start(BackupActivity.this);
        showProgress(true);
    }

    private void exportData() {
        Logger.debug(TAG, "exportData()");
        try {
            // Gives a file named like "Notes-yyyy-MM-dd_HH-mm-ss.txt".
            String ts = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(System.currentTimeMillis());
            String exportFile = "Notes-" + ts + ".txt";
            java.io.File temp = FileUtils.getCacheDir();
            String tempPath = temp.getPath() + java.io.File.separator + exportFile;
            // First attempt goes to the cache directory; the export JSON is built again for each
            // attempt.
            if (!FileUtils.writeText(new java.io.File(tempPath), jsonHelper.createExport(false).toJson())) {
                Logger.warning(TAG, "Failed to write temporary export file to internal cache, trying internal files dir");
                // Fallback path is an "export" folder under the app's internal files directory.
                tempPath = getFilesDir().getPath() + java.io.File.separator + "export" + java.io.File.separator + exportFile;
                if (!FileUtils.writeText(new java.io.File(tempPath), jsonHelper.createExport(false).toJson())) {
                    Logger.warning(TAG, "Failed to write temporary export file to internal files dir");
                    // Sends a second failure to the same catch as other I/O errors, so it shows
                    // the generic error and shares nothing.
                    throw new IOException();
                }
            }
            java.io.File source = new java.io.File(tempPath);
            Uri fileUri = FileUris.fromFile(source);
            IntentHelper.shareFile(BackupActivity.this, fileUri, "text/plain");
        } catch (IOException e) {
            Logger.error(TAG, "Could not export data to JSON file", e);
            MessageViews.INSTANCE.showError(BackupActivity.this, getString(R.string.error));
        }
    }

    @Deprecated
    private void driveRestoreWithActions(final String path) {
        Logger.debug(TAG, "driveRestoreWithActions()");
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.restore_from_google_drive);
        builder.items(R.array.restore_user_choice);
        // The selection index maps 0 to delete all, 1 to trash all and 2 to keep current notes;
        // the callback then starts the restore with that action.
        builder.itemsCallbackSingleChoice(0, (dialog, v, which, text) -> {
            switch (dialog.getSelectedIndex()) {
                case 0:
                    restoreAction = DataOperation.RestoreAction.DELETE_ALL;
                    break;
                case 1:
                    restoreAction = DataOperation.RestoreAction.TRASH_ALL;
                    break;
                case 2:
                    restoreAction = DataOperation.RestoreAction.DO_NOTHING;
                    break;
            }
            Logger.info(TAG, "Action selected: " + restoreAction);
            runRestore(new DataOperation(DataOperation.Type.RESTORE_WITH_ACTIONS_OLD, path, restoreAction));
            return false;
        });
        builder.positiveText(R.string.restore);
        builder.negativeText(R.string.md_cancel);
        // Progress is hidden on Cancel and on every dismissal, including the one after a choice.
        builder.onNegative((dialog, which) -> showProgress(false));
        builder.dismissListener(dialogInterface -> showProgress(false));
        builder.show();
    }

    private void showBackupFilenameDialog() {
        // Show dialog filename input
        final String backupFileName = ConfirmOptions.savedBackupFileName();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
        // Default file name: '<app name>-yyyy-MM-dd_HH-mm-ss'
        final String defaultBackupFileName = getString(R.string.app_name) + "-" + sdf.format(System.currentTimeMillis());
        final ConfirmDialog dialog = new ConfirmDialog(BackupActivity.this);
        dialog.title(getString(R.string.md_backup_enter_filename));
        dialog.input(defaultBackupFileName, backupFileName);
        dialog.positive(getString(R.string.backup), (v) -> {
            String newBackupFilename = v.getInput().getText().toString();
            // A non-empty name is stored only if it differs from the saved one; clearing the field
            // removes a saved name so the timestamped default comes back next time.
            if (!newBackupFilename.isEmpty()) {
                if (!newBackupFilename.equals(backupFileName)) {
                    settings.putString("backup_google_drive_filename", newBackupFilename);
                }
            } else if (!backupFileName.isEmpty()) {
                settings.remove("backup_google_drive_filename");
            }
            // Example: typing "notes" uploads "notes.txt"; an empty field uploads "<app
            // name>-yyyy-MM-dd_HH-mm-ss.txt".
            String newOrDefaultBackupFilename = (!newBackupFilename.isEmpty() ? newBackupFilename : defaultBackupFileName) + ".txt";
            driveBackupOperation(newOrDefaultBackupFilename);
        });
        dialog.negative(getString(R.string.md_cancel));
        dialog.build().show();
    }

    private void showRestoreDialog(final String file, String title, String content, boolean isDNotesDataFile) {
        final ConfirmDialog dialog = new ConfirmDialog(BackupActivity.this);
        dialog.title(title);
        dialog.content(content);
        // The checkbox state becomes the operation's include-settings flag; when no checkbox is
        // added it is passed unchecked as far as shown here.
        dialog.positive(getString(R.string.restore), (v) -> runRestore(new DataOperation(DataOperation.Type.RESTORE, file, v.isCheckboxChecked())));
        dialog.negative(getString(R.string.md_cancel));
        dialog.onCancel(() -> showProgress(false));
        // A cancel already hides progress through onCancel, so the dismiss handler hides it only
        // for non-cancel dismissals.
        dialog.onDismiss((cancelled) -> {
            if (!cancelled) {
                showProgress(false);
            }
        });
        // The settings option is offered only for files flagged as full app data, with its label
        // warning that a restart follows.
        if (isDNotesDataFile) {
            dialog.checkbox(String.format(Locale.getDefault(), "%s (%s)", getString(R.string.nav_settings), getString(R.string.restart_required)), ConfirmOptions.isRestartRequiredChecked());
        }
        dialog.build().showWithInput("");
        // Progress is shown after the dialog is built, so the screen counts as busy while the
        // dialog is open.
        showProgress(true);
    }

    private void runRestore(DataOperation operation) {
        showProgress(true);
        new DataOperationTask(operation, isProUser(), (success, data) -> {
            if (success) {
                Logger.info(TAG, "Restore successful");
                BackupActivity.this.setResult(1010);
                // The source is logged once and reset, so a later restore without a source set is
                // not counted under the old label.
                if (!TextUtils.isEmpty(restoreSource)) {
                    getAnalytics().logEvent(TAG, "backup_restore", restoreSource);
                    restoreSource = "";
                }
                boolean restoreBackupSettings = data.getBoolean("backup_include_settings", false);
                // Restoring settings requires an app restart; restartPending blocks all actions,
                // stored settings are cleared, and the restart runs 1250 ms later so the info
                // message can appear first.
                if (restoreBackupSettings) {
                    restartPending = true;
                    clearAppSettings();
                    MessageViews.INSTANCE.showInfo(BackupActivity.this, getString(R.string.restarting_now));
                    new Handler().postDelayed(() -> AppRestarter.restart(BackupActivity.this), 1250L);
                }
                SnackbarManager.INSTANCE
                        .show(coordinatorLayout, R.string.data_successfully_restored, SnackbarDuration.LONG)
                        .display();
            } else {
                Logger.warning(TAG, "ERROR - Local restore failed!");
                MessageViews.INSTANCE.showError(BackupActivity.this, getString(R.string.restore_failed));
            }
            showProgress(false);
        }).execute();
    }

    private void showProgress(boolean show) {
        if (progressBar != null) {
            if (show) {
                Logger.info(TAG, "Showing progress bar");
                progressBar.setVisibility(View.VISIBLE);
            } else {
                Logger.info(TAG, "Hiding progress bar");
                // INVISIBLE keeps the bar's layout space, and isBusy treats anything not shown as
                // idle.
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    private String formatLastDate(String prefix, long time) {
        // Example: prefix "Last backup" gives "Last backup dd-MM-yyyy HH:mm:ss" with the stored
        // time filled in.
        return prefix + " " + dateFormat.format(time);
    }

    private void driveRestoreFromUri(final Uri uri) {
        Logger.debug(TAG, "driveRestoreOperation()");
        setResult(1010);
        showProgress(true);
        // The stream is closed by try-with-resources; any failure to open or copy is caught below
        // and reported as a failed restore.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in != null) {
                // A fixed name in the cache directory, replaced on each pick; it contains ".txt",
                // so restoreFromFilePath always takes the JSON branch for it.
                java.io.File tempFile = new java.io.File(FileUtils.getCacheDir(), "temp_text.txt");
                org.apache.commons.io.FileUtils.copyInputStreamToFile(in, tempFile);
                if (tempFile.exists()) {
                    restoreFromFilePath(tempFile.getAbsolutePath());
                    // Setting the source after the call still works, because the restore itself
                    // only runs later from a dialog button.
                    restoreSource = "BA_restore_google_drive";
                } else {
                    Logger.warning(TAG, "Drive restore failed - Source file could not be created");
                    MessageViews.INSTANCE.showError(BackupActivity.this, getString(R.string.restore_failed));
                    showProgress(false);
                }
            } else {
                Logger.warning(TAG, "Input stream of file to restore is required");
                MessageViews.INSTANCE.showError(BackupActivity.this, getString(R.string.restore_failed));
                showProgress(false);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Could not restore selected file", e);
            MessageViews.INSTANCE.showError(BackupActivity.this, getString(R.string.restore_failed));
            showProgress(false);
        }
    }

    private void driveRestoreConfirmation() {
        Logger.debug(TAG, "driveRestoreConfirmation()");
        runAfterPinCheck(() -> {
            Intent intent = IntentHelper.createFileChooserIntent("text/plain", false);
            // Request code 1 is what onActivityResult matches to route the picked file into
            // driveRestoreFromUri.
            if (IntentResolver.canResolve(BackupActivity.this, intent, null)) {
                startActivityForResult(intent, 1);
            } else {
                Logger.warning(TAG, "No application available to handle choose file intent");
                MessageViews.INSTANCE.showError(BackupActivity.this, getString(R.string.feature_not_available_on_this_device));
            }
        });
    }

    private void restoreFromFilePath(String sourceFilePath) {
        final java.io.File sourceFile = new java.io.File(sourceFilePath);
        // A missing file reports failure and returns without touching the progress bar.
        if (!sourceFile.exists()) {
            Logger.warning(TAG, "Could not create restore sourceFile from path: " + sourceFilePath);
            MessageViews.INSTANCE.showError(BackupActivity.this, getString(R.string.restore_failed));
            return;
        }
        String name = sourceFile.getName();
        // Matching uses contains, so any name with ".txt" anywhere takes this branch; names with
        // neither ".txt" nor ".db" are ignored.
        if (name.contains(".txt")) {
            String fileContentStr = FileUtils.readText(sourceFile);
            JsonHelper.JsonType jsonType = jsonHelper.detectType(fileContentStr);
            // Versionless formats use the older action dialog; single-note and plain-text content
            // restore one note; version 1 shows a summary built off the main thread. Types not
            // listed do nothing.
            switch (jsonType) {
                case TYPE_JSON_OLD_VERSIONLESS:
                case TYPE_JSON_NEW_VERSIONLESS:
                    driveRestoreWithActions(sourceFilePath);
                    break;
                case TYPE_JSON_SINGLE_NOTE:
                case TYPE_JSON_PLAIN_TEXT_INSERT:
                    showRestoreDialog(sourceFilePath, getString(R.string.md_restore_data), String.format(Locale.getDefault(), "%s: %d", getString(R.string.nav_notes), 1), false);
                    break;
                case TYPE_JSON_NEW_VERSION_1:
                    BackgroundTask.runInBackground(this, new BackgroundTask.Work<String>() {

                        // Written on the background thread and read in handle, so the atomic
                        // carries the flag between the two threads.
                        final AtomicBoolean hasSettingsFile = new AtomicBoolean();

                        @Override
                        public String run() {
                            // A settings file beside the backup is what turns on the settings
                            // checkbox in the restore dialog.
                            hasSettingsFile.set(new java.io.File(sourceFile.getParentFile(), FileUtils.getSettingsFileName()).exists());
                            return jsonHelper.buildRestoreSummary(FileUtils.readText(new java.io.File(sourceFile.getParentFile(), name)));
                        }

                        @Override
                        public void handle(String contents) {
                            showRestoreDialog(sourceFilePath, getString(R.string.md_restore_data), contents, hasSettingsFile.get());
                        }
                    });
                    break;
            }
        } else if (name.contains(".db")) {
            showRestoreDialog(sourceFilePath, getString(R.string.md_attention), getString(R.string.md_restoring_previously_saved_data_will_delete_all_current_notes_restore_data), false);
        }
    }

    private void driveBackupOperation(final String backupFileName) {
        Logger.debug(TAG, "driveBackupOperation()");
        showProgress(true);
        // The export is built once on the calling thread and reused by whichever upload path runs.
        final String result = jsonHelper.createExport(false).toJson();
        // Look up the backup folder by name
        Task<FileList> task = driveClient.listFiles("name = '" + DriveConstants.backupFolderName() + "'", "drive");
        task.addOnSuccessListener(fileList -> {
            // With several folders of that name, the first in the returned list is used.
            if (!fileList.getFiles().isEmpty()) {
                driveUploadOrUpdate(result, backupFileName, fileList.getFiles().get(0));
            } else {
                // No folder yet: it is created, and the file is uploaded straight into it,
                // skipping the lookup for an existing file.
                Task<File> createFolderTask = driveClient.createFolder(DriveConstants.backupFolderName(), null);
                createFolderTask.addOnSuccessListener(file -> driveUploadFile(result, backupFileName, file));
                createFolderTask.addOnFailureListener(e -> {
                    Logger.error(TAG, "Could not create backup folder on google drive", e);
                    MessageViews.INSTANCE.showError(BackupActivity.this, getString(R.string.backup_failed));
                    showProgress(false);
                });
            }
        });
        task.addOnFailureListener(e -> {
            Logger.error(TAG, "Could not list files on google drive", e);
            MessageViews.INSTANCE.showError(BackupActivity.this, getString(R.string.backup_failed));
            showProgress(false);
        });
        // A cancelled listing only hides progress, with no error.
        task.addOnCanceledListener(() -> showProgress(false));
    }

    private void driveUploadOrUpdate(String result, String backupFileName, File folder) {
        Logger.debug(TAG, "driveBackupOperationUpdateOrUploadFile()");
        // Escape the file name for use inside a quoted Drive query value
        String escapedFileName = backupFileName.replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are escaped before quotes so the added backslashes are not doubled. Example:
        // O'Brien\notes becomes O\'Brien\\notes inside the query, limited to files in this folder.
        Task<FileList> task = driveClient.listFiles("name = '" + escapedFileName + "' and '" + folder.getId() + "' in parents", "drive");
        task.addOnSuccessListener(fileList -> {
            // An existing file of that name is updated by id, so backing up again under the same
            // name replaces its content instead of adding a second file.
            if (!fileList.getFiles().isEmpty()) {
                driveUpdateExistingFile(result, backupFileName, fileList.getFiles().get(0), folder);
            } else {
                driveUploadFile(result, backupFileName, folder);
            }
        });
        task.addOnFailureListener(e -> {
            Logger.error(TAG, "Could not list files in backup folder on google drive", e);
            MessageViews.INSTANCE.showError(BackupActivity.this, getString(R.string.backup_failed));
            showProgress(false);
        });
        task.addOnCanceledListener(() -> showProgress(false));
    }

    private void driveUploadFile(String result, String backupFileName, File folder) {
        Logger.debug(TAG, "driveBackupOperationUploadFile()");
        // Uploaded as plain text into the folder by id; success and failure both end by hiding
        // progress.
        Task<File> task = driveClient.uploadFile(backupFileName, "text/plain", folder.getId(), result);
        task.addOnSuccessListener(file -> {
            onDriveBackupUploaded(folder);
        });
        task.addOnFailureListener(e -> {
            Logger.error(TAG, "Could not create file '" + backupFileName + "' on google drive", e);
            MessageViews.INSTANCE.showError(BackupActivity.this, getString(R.string.backup_failed));
            showProgress(false);
        });
    }

    private void driveUpdateExistingFile(String result, String backupFileName, File file, File folder) {
        Logger.debug(TAG, "driveBackupOperationUpdateFile()");
        // Only content is replaced; name and folder stay as they are.
        Task<File> task = driveClient.updateFile(file.getId(), result);
        task.addOnSuccessListener(fileUpdated -> {
            onDriveBackupUploaded(folder);
        });
        task.addOnFailureListener(e -> {
            Logger.error(TAG, "Could not update file '" + backupFileName + "' on google drive", e);
            MessageViews.INSTANCE.showError(BackupActivity.this, getString(R.string.backup_failed));
            showProgress(false);
        });
    }

    private void onDriveBackupUploaded(File folder) {
        // Example: a folder named "Backups" gives the suffix ": /Backups"; an empty name adds
        // nothing.
        String filePathSuffix = !TextUtils.isEmpty(folder.getName()) ? ": /" + folder.getName() : "";
        SnackbarManager.INSTANCE
                .show(coordinatorLayout, getString(R.string.data_successfully_backed_up) + filePathSuffix, SnackbarDuration.INDEFINITE)
                .setAction(R.string.ok, view -> Unit.INSTANCE)
                .display();
        BackupRecord record = new DriveBackupRecord();
        // The saved timestamp updates the Drive "last backup" label immediately.
        backupRecordStore.save(record, System.currentTimeMillis());
        loadLastBackupDate(record);
        getAnalytics().logEvent(TAG, "backup_restore", "BA_backup_google_drive");
        showProgress(false);
    }

    private void showDriveBackupConfirmation() {
        Logger.debug(TAG, "driveBackupConfirmation()");
        runAfterPinCheck(() -> {
            // The "don't show again" checkbox, when ticked on confirm, stores false, so later
            // backups go straight to the file name dialog.
            if (ConfirmOptions.shouldShowBackupConfirmation()) {
                final ConfirmDialog dialog = new ConfirmDialog(BackupActivity.this);
                dialog.title(getString(R.string.md_attention));
                dialog.content(getString(R.string.md_backup_manual_google_drive_include_notes_and_categories));
                dialog.positive(getString(R.string.backup), (d) -> {
                    if (d.isCheckboxChecked()) {
                        settings.putBoolean("backup_google_drive_auto_show_confirmation", false);
                    }
                    showBackupFilenameDialog();
                });
                dialog.negative(getString(R.string.md_cancel));
                dialog
                        .checkbox(getString(R.string.md_dont_show_again), false)
                        .build()
                        .show();
            } else {
                showBackupFilenameDialog();
            }
        });
    }

    private void ensureDriveSignedIn(Runnable signInDenied) {
        // Sign in only when not signed in yet
        if (driveClient != null && !driveClient.isSignedIn()) {
            try {
                // Sign-in goes through the Drive client with this activity; its result comes back
                // via onActivityResult and then onDriveClientReady or onDriveCouldNotSignIn.
                driveClient.signIn(BackupActivity.this);
            } catch (IllegalStateException e) {
                Logger.error(TAG, "Could not sign into google drive", e);
                MessageViews.INSTANCE.showError(BackupActivity.this, getString(R.string.feature_not_available_on_this_device));
                showProgress(false);
                // Lets each caller undo its own state, for example turning the auto-sync switch
                // back off.
                signInDenied.run();
            }
        }
    }

    private void startDriveAutoSync() {
        Logger.debug(TAG, "driveAutoSync()");
        // Guards against a second start while a sync is running; the completion event handler
        // resets the flag.
        if (!autoSyncRunning) {
            showProgress(true);
            autoSyncRunning = true;
            AutoSyncService.starter.start(BackupActivity.this, new Intent());
        } else {
            Logger.debug(TAG, "Auto sync is already executing");
        }
    }

    private void runAfterPinCheck(Runnable action) {
        // After one correct PIN entry, later actions skip the check for the rest of this instance.
        if (pinVerified) {
            action.run();
        } else {
            BackgroundTask.runInBackground(this, new BackgroundTask.Work<String>() {

                @Override
                public String run() {
                    return BackupSettings.getPinCode(BackupActivity.this);
                }

                @Override
                public void handle(String pinCode) {
                    // No stored PIN means no protection, so the action runs at once; otherwise it
                    // runs only from the dialog's callback.
                    if (!TextUtils.isEmpty(pinCode)) {
                        final PinDialog dialog = new PinDialog(BackupActivity.this, PinDialog.Mode.EXISTING_PIN, pinCode, (input) -> {
                            pinVerified = true;
                            action.run();
                        });
                        dialog.show(BackupActivity.this);
                    } else {
                        action.run();
                    }
                }
            });
        }
    }

    private void loadLastBackupDate(BackupRecord record) {
        record.accept(new BackupRecord.Visitor() {

            @Override
            public void visitDriveBackup(DriveBackupRecord driveBackupRecord) {
                // Zero is the default for a record never saved; the label text changes only for a
                // real time, and the row is hidden otherwise.
                long lastDate = settings.getLong(driveBackupRecord.getPreferenceKey(), 0L);
                if (lastDate > 0L) {
                    lastDriveBackupText.setText(formatLastDate(getString(R.string.last_backup), lastDate));
                }
                findViewById(R.id.layout_last_backup_date_drive).setVisibility(lastDate > 0L ? View.VISIBLE : View.GONE);
            }

            @Override
            public void visitLocalAutoBackup(LocalAutoBackupRecord localAutoBackupRecord) {
                long lastDate = settings.getLong(localAutoBackupRecord.getPreferenceKey(), 0L);
                if (lastDate > 0L) {
                    lastLocalAutoBackupText.setText(formatLastDate(getString(R.string.last_backup), lastDate));
                }
                findViewById(R.id.layout_last_backup_date_local_auto).setVisibility(lastDate > 0L ? View.VISIBLE : View.GONE);
            }

            @Override
            public void visitLocalBackup(LocalBackupRecord localBackupRecord) {
                long lastDate = settings.getLong(localBackupRecord.getPreferenceKey(), 0L);
                if (lastDate > 0L) {
                    lastLocalBackupText.setText(formatLastDate(getString(R.string.last_backup), lastDate));
                }
                findViewById(R.id.layout_last_backup_date_local).setVisibility(lastDate > 0L ? View.VISIBLE : View.GONE);
            }

            @Override
            public void visitDriveSync(DriveSyncRecord driveSyncRecord) {
                long lastDate = settings.getLong(driveSyncRecord.getPreferenceKey(), 0L);
                if (lastDate > 0L) {
                    lastDriveSyncText.setText(formatLastDate(getString(R.string.backup_auto_sync_last_sync), lastDate));
                }
                // Drive sync toggles the text view itself, while the other three records toggle
                // their container layouts.
                lastDriveSyncText.setVisibility(lastDate > 0L ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void refreshProStateSwitches() {
        // Pro users get enabled switches, but on API 23 and above a checked switch without storage
        // permission is turned off, since its background work needs that permission.
        boolean isPro = isProUser();
        if (isPro) {
            int textColor = ColorUtils.getThemeColor(this, android.R.attr.textColorPrimary, android.R.color.black);
            localAutoBackupSwitch.setEnabled(true);
            localAutoBackupSwitch.setTextColor(textColor);
            localAutoBackupUpgradeIcon.setVisibility(View.GONE);
            if (localAutoBackupSwitch.isChecked() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Logger.warning(TAG, "Unchecking switch for auto backup service because the 'WRITE_EXTERNAL_STORAGE' permission is required to complete it's work");
                cancelAutoBackup();
            }
            driveAutoSyncSwitch.setEnabled(true);
            driveAutoSyncSwitch.setTextColor(textColor);
            driveAutoSyncUpgradeIcon.setVisibility(View.GONE);
            if (driveAutoSyncSwitch.isChecked() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Logger.warning(TAG, "Unchecking switch for drive auto sync because the 'WRITE_EXTERNAL_STORAGE' permission is required to complete it's work");
                cancelDriveAutoSync();
            }
        } else {
            // Tracks whether the pro-only settings were already cleared, so it happens only once
            boolean proSettingsCleared = true;
            // Free users see both switches greyed; a switch found on is an invalid state, so it is
            // cancelled and the pro-only settings are cleared.
            int disabledColor = ColorUtils.getDisabledTextColor();
            localAutoBackupSwitch.setTextColor(disabledColor);
            if (localAutoBackupSwitch.isChecked()) {
                Logger.warning(TAG, "Illegal pro user state: auto backup date is set without having purchased D Notes Pro");
                cancelAutoBackup();
                BackupSettings.clearProOnlySettings(this);
            } else {
                proSettingsCleared = false;
            }
            driveAutoSyncSwitch.setTextColor(disabledColor);
            // The flag stops a second clear: with only the drive switch on, the local branch sets
            // it false and this clears; with both on, the local branch already cleared and this
            // skips it.
            if (driveAutoSyncSwitch.isChecked()) {
                Logger.warning(TAG, "Illegal pro user state: drive auto sync is set without having purchased D Notes Pro");
                cancelDriveAutoSync();
                if (!proSettingsCleared) {
                    BackupSettings.clearProOnlySettings(this);
                }
            }
        }
    }
}

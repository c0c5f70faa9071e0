package com.eltelio.dnotes.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.eltelio.dnotes.db.BackupSettings;
import com.eltelio.dnotes.db.JsonHelper;
import com.eltelio.dnotes.db.JsonHelperImpl;
import com.eltelio.dnotes.operation.DataOperation;
import com.eltelio.dnotes.util.FileUtils;
import com.eltelio.dnotes.util.Logger;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a DataOperation off the main thread and reports on the main thread. A backup writes the
 * notes and categories as JSON into the backup folder (and the settings beside it when asked);
 * a restore reads a .txt (JSON or plain text) or a .db file.
 */
public class DataOperationTask {

    private static final String TAG = DataOperationTask.class.getSimpleName();
    /** One operation at a time, in the order they were started. */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public interface Callback {

        void onComplete(boolean success, Bundle data);
    }

    private final DataOperation operation;
    private final boolean isPro;
    private final Callback callback;
    private final JsonHelper jsonHelper = new JsonHelperImpl();

    public DataOperationTask(DataOperation operation, boolean isPro, Callback callback) {
        this.operation = operation;
        this.isPro = isPro;
        this.callback = callback;
    }

    public void execute() {
        Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Bundle data = new Bundle();
            boolean success;
            try {
                success = run(data);
            } catch (Exception e) {
                Logger.error(TAG, "Data operation " + operation.getType() + " failed", e);
                success = false;
            }
            final boolean result = success;
            handler.post(() -> callback.onComplete(result, data));
        });
    }

    private boolean run(Bundle data) throws Exception {
        switch (operation.getType()) {
            case BACKUP:
                return backup(data);
            case RESTORE:
                return restore(data, DataOperation.RestoreAction.DELETE_ALL);
            case RESTORE_WITH_ACTIONS_OLD:
                return restore(data, operation.getRestoreAction());
        }
        return false;
    }

    private boolean backup(Bundle data) {
        // Each backup gets its own folder, so a settings file beside it belongs to it alone
        String name = operation.getFile().endsWith(".txt") ? operation.getFile().substring(0, operation.getFile().length() - 4) : operation.getFile();
        File target = new File(new File(FileUtils.getBackupDir(), name), name + ".txt");
        if (!FileUtils.writeText(target, jsonHelper.createExport(!operation.isIncludeDescriptions()).toJson())) {
            return false;
        }
        if (operation.isIncludeSettings()
                && !FileUtils.writeText(new File(target.getParentFile(), FileUtils.getSettingsFileName()), BackupSettings.exportSettings(FileUtils.getContext(), isPro))) {
            return false;
        }
        data.putString("key_backup_full_file_path", target.getAbsolutePath());
        return true;
    }

    private boolean restore(Bundle data, DataOperation.RestoreAction action) throws Exception {
        File source = new File(operation.getFile());
        if (source.getName().contains(".db")) {
            jsonHelper.restoreDatabase(source);
        } else {
            jsonHelper.restore(FileUtils.readText(source), action);
        }
        if (operation.isIncludeSettings()) {
            File settingsFile = new File(source.getParentFile(), FileUtils.getSettingsFileName());
            if (settingsFile.exists()) {
                // Staged here; BaseActivity.clearAppSettings applies it before the restart
                FileUtils.writeText(FileUtils.getPendingSettingsFile(), FileUtils.readText(settingsFile));
                data.putBoolean("backup_include_settings", true);
            }
        }
        return true;
    }
}

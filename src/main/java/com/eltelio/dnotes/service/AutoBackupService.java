/*
 * A started service that runs a single BACKUP DataOperation, with settings left out and
 * descriptions included, through DataOperationTask. On success it re-enables the local auto backup
 * schedule through BackupScheduler and stores the current time under the local auto record's key.
 * On failure it creates an IllegalStateException. Either way it posts AutoBackupCompletedEvent and
 * stops itself with its own startId.
 */
package com.eltelio.dnotes.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.eltelio.dnotes.db.BackupSettings;
import com.eltelio.dnotes.event.AutoBackupCompletedEvent;
import com.eltelio.dnotes.operation.DataOperation;
import com.eltelio.dnotes.record.LocalAutoBackupRecord;
import com.eltelio.dnotes.record.SettingsBackupRecordStore;
import com.eltelio.dnotes.task.DataOperationTask;
import com.eltelio.dnotes.util.BackupScheduler;
import com.eltelio.dnotes.util.FileUtils;
import com.eltelio.dnotes.util.Logger;
import com.eltelio.dnotes.util.Settings;

import org.greenrobot.eventbus.EventBus;

/**
 * The local auto backup (Pro): each start writes the auto backup file, overwriting the previous
 * one, schedules the next run, keeps the date and posts AutoBackupCompletedEvent.
 */
public class AutoBackupService extends Service {

    private static final String TAG = AutoBackupService.class.getSimpleName();
    static final String AUTO_BACKUP_NAME = "AutoBackup";

    /**
     * The caller's intent is changed in place to point at this service, so any extras it carries
     * go along.
     */
    public static void start(Context context, Intent intent) {
        intent.setClass(context, AutoBackupService.class);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "Starting auto backup");
        FileUtils.init(this);
        DataOperation operation = new DataOperation(DataOperation.Type.BACKUP, AUTO_BACKUP_NAME, false, true);
        // The callback stops only this start through stopSelf(startId), so a later start that is
        // still pending keeps the service running.
        new DataOperationTask(operation, true, (success, data) -> {
            Throwable error = null;
            if (success) {
                BackupSettings.enableLocalAutoBackup(this, new BackupScheduler(this, (AlarmManager) getSystemService(Context.ALARM_SERVICE)));
                new SettingsBackupRecordStore(Settings.getInstance(this)).save(new LocalAutoBackupRecord(), System.currentTimeMillis());
            } else {
                error = new IllegalStateException("Auto backup could not be written");
            }
            EventBus.getDefault().post(new AutoBackupCompletedEvent(error));
            stopSelf(startId);
        }).execute();
        // With START_NOT_STICKY, the system does not restart the service if the process is killed
        // during a backup.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

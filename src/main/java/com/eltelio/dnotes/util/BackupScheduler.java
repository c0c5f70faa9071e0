/*
 * Sets or clears two daily repeating alarms, one starting the local AutoBackupService and one
 * starting the Drive auto sync service. Each schedule call first fires one interval after now and
 * returns that time. Each cancel rebuilds the same PendingIntent so the AlarmManager can match it
 * and drop the alarm set earlier.
 */
package com.eltelio.dnotes.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.eltelio.dnotes.service.AutoBackupService;

/**
 * Schedules the daily local auto backup and Drive auto sync with the AlarmManager.
 */
public class BackupScheduler {

    public static final long INTERVAL = AlarmManager.INTERVAL_DAY;

    private final Context context;
    private final AlarmManager alarmManager;

    public BackupScheduler(Context context, AlarmManager alarmManager) {
        // Alarms are built from the application context, so no screen is held by the scheduler.
        this.context = context.getApplicationContext();
        this.alarmManager = alarmManager;
    }

    /** Schedules the next auto backup and returns its time. */
    public long scheduleLocalAutoBackup() {
        long next = System.currentTimeMillis() + INTERVAL;
        // Inexact repeating lets the system shift delivery. Called at time t, the first run comes
        // near t plus 86,400,000 ms and then about once a day.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, next, INTERVAL, localAutoBackupIntent());
        return next;
    }

    public void cancelLocalAutoBackup() {
        alarmManager.cancel(localAutoBackupIntent());
    }

    /** Schedules the next Drive auto sync and returns its time. */
    public long scheduleDriveAutoSync() {
        long next = System.currentTimeMillis() + INTERVAL;
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, next, INTERVAL, driveAutoSyncIntent());
        return next;
    }

    public void cancelDriveAutoSync() {
        alarmManager.cancel(driveAutoSyncIntent());
    }

    private PendingIntent driveAutoSyncIntent() {
        Intent intent = new Intent().setClassName(context, "com.eltelio.dnotes.sync.AutoSyncService");
        // Request code 1 keeps this PendingIntent apart from the local backup one, which uses 0.
        return PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent localAutoBackupIntent() {
        return PendingIntent.getService(context, 0, new Intent(context, AutoBackupService.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

package com.eltelio.dnotes.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltelio.dnotes.util.BackupScheduler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * The backup settings kept in the app's preferences: the auto backup and auto sync schedules (Pro
 * only), the backup PIN, and the settings file a backup carries.
 */
public final class BackupSettings {

    public static final String KEY_LOCAL_AUTO_BACKUP = "backup_local_auto_next_time";
    public static final String KEY_DRIVE_AUTO_SYNC = "backup_drive_auto_sync_next_time";
    public static final String KEY_PIN_CODE = "backup_pin_code";

    private static final String[] PRO_ONLY_KEYS = {KEY_LOCAL_AUTO_BACKUP, KEY_DRIVE_AUTO_SYNC};

    private BackupSettings() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** The time of the next local auto backup, 0 when it is off. */
    public static long getLocalAutoBackupSetting(Context context) {
        return preferences(context).getLong(KEY_LOCAL_AUTO_BACKUP, 0L);
    }

    /** The time of the next Drive auto sync, 0 when it is off. */
    public static long getDriveAutoSyncSetting(Context context) {
        return preferences(context).getLong(KEY_DRIVE_AUTO_SYNC, 0L);
    }

    public static String getPinCode(Context context) {
        return preferences(context).getString(KEY_PIN_CODE, "");
    }

    public static void enableLocalAutoBackup(Context context, BackupScheduler scheduler) {
        preferences(context).edit().putLong(KEY_LOCAL_AUTO_BACKUP, scheduler.scheduleLocalAutoBackup()).commit();
    }

    public static void disableLocalAutoBackup(Context context, BackupScheduler scheduler) {
        scheduler.cancelLocalAutoBackup();
        preferences(context).edit().remove(KEY_LOCAL_AUTO_BACKUP).commit();
    }

    public static void enableDriveAutoSync(Context context, BackupScheduler scheduler) {
        preferences(context).edit().putLong(KEY_DRIVE_AUTO_SYNC, scheduler.scheduleDriveAutoSync()).commit();
    }

    public static void disableDriveAutoSync(Context context, BackupScheduler scheduler) {
        scheduler.cancelDriveAutoSync();
        preferences(context).edit().remove(KEY_DRIVE_AUTO_SYNC).commit();
    }

    public static void clearProOnlySettings(Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        for (String key : PRO_ONLY_KEYS) {
            editor.remove(key);
        }
        editor.commit();
    }

    /**
     * All settings as JSON, each value with its type: {"key": {"type": "long", "value": 1}}. The
     * Pro-only settings are left out unless the user is Pro.
     */
    public static String exportSettings(Context context, boolean isPro) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, ?> entry : preferences(context).getAll().entrySet()) {
                Object value = entry.getValue();
                if (value == null || value instanceof java.util.Set) {
                    continue;
                }
                JSONObject typed = new JSONObject();
                typed.put("type", value.getClass().getSimpleName());
                typed.put("value", value);
                json.put(entry.getKey(), typed);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (!isPro) {
            for (String key : PRO_ONLY_KEYS) {
                json.remove(key);
            }
        }
        return json.toString();
    }

    /** Replaces all settings with the ones of an exported settings file, written at once to disk. */
    public static void replaceSettings(Context context, String exported) throws JSONException {
        JSONObject json = new JSONObject(exported);
        SharedPreferences.Editor editor = preferences(context).edit().clear();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject typed = json.getJSONObject(key);
            switch (typed.getString("type")) {
                case "Boolean":
                    editor.putBoolean(key, typed.getBoolean("value"));
                    break;
                case "Integer":
                    editor.putInt(key, typed.getInt("value"));
                    break;
                case "Long":
                    editor.putLong(key, typed.getLong("value"));
                    break;
                case "Float":
                    editor.putFloat(key, (float) typed.getDouble("value"));
                    break;
                default:
                    editor.putString(key, typed.getString("value"));
                    break;
            }
        }
        editor.commit();
    }
}

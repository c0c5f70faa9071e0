package com.eltelio.dnotes.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Where the backup files live and how they are read and written. Each local backup gets its own
 * folder under the app's backup folder, so the settings file beside it belongs to it alone.
 */
public final class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    private static Context context;

    private FileUtils() {
    }

    /** Set by the screens and services with the application context. */
    public static void init(Context context) {
        FileUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static File getCacheDir() {
        return context.getCacheDir();
    }

    /** The folder that holds the local backups, in the app's storage. */
    public static File getBackupDir() {
        File base = context.getExternalFilesDir(null);
        return new File(base != null ? base : context.getFilesDir(), "backup");
    }

    public static String getSettingsFileName() {
        return "settings.json";
    }

    /** Restored settings waiting to be applied by the restart that follows a restore. */
    public static File getPendingSettingsFile() {
        return new File(context.getFilesDir(), "restored_settings.json");
    }

    public static boolean writeText(File file, String text) {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            Logger.warning(TAG, "Could not create folder " + parent);
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "Could not write " + file, e);
            return false;
        }
    }

    /** The file's text, or null when it cannot be read. */
    public static String readText(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(TAG, "Could not read " + file, e);
            return null;
        }
    }
}

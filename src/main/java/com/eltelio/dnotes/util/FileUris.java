package com.eltelio.dnotes.util;

import android.net.Uri;

import java.io.File;

/**
 * Uris for files handed to other apps.
 */
public final class FileUris {

    private FileUris() {
    }

    public static Uri fromFile(File file) {
        return Uri.fromFile(file);
    }
}

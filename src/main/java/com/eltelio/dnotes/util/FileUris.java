package com.eltelio.dnotes.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Uris for files handed to other apps: content:// Uris of the app's {@link SharedFileProvider},
 * for a file in the cache dir or in "export" under the files dir.
 */
public final class FileUris {

    private FileUris() {
    }

    public static Uri fromFile(File file) {
        Context context = FileUtils.getContext();
        String folder = file.getParentFile().equals(context.getCacheDir())
                ? SharedFileProvider.CACHE : SharedFileProvider.EXPORT;
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(SharedFileProvider.authority(context))
                .appendPath(folder).appendPath(file.getName()).build();
    }
}

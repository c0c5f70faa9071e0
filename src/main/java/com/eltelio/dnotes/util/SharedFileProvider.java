package com.eltelio.dnotes.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Serves, read only, the files that {@link FileUris} hands to other apps:
 * content://&lt;package&gt;.files/cache/&lt;name&gt; for a file in the cache dir and
 * content://&lt;package&gt;.files/export/&lt;name&gt; for one in "export" under the files dir.
 */
public class SharedFileProvider extends ContentProvider {

    static final String CACHE = "cache";
    static final String EXPORT = "export";

    static String authority(Context context) {
        return context.getPackageName() + ".files";
    }

    static File folder(Context context, String name) {
        return CACHE.equals(name) ? context.getCacheDir() : new File(context.getFilesDir(), EXPORT);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        File file = new File(folder(getContext(), path.get(0)), path.get(1));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The only files handed out are the text exports. */
    @Override
    public String getType(Uri uri) {
        return "text/plain";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

package com.eltelio.dnotes.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

/**
 * Rows of the notes table.
 */
public final class NoteDao {

    private NoteDao() {
    }

    /** The number of notes matching the given where clause. */
    public static long count(Context context, String where) {
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(context).getReadableDatabase(),
                DatabaseHelper.TABLE_NOTES, where);
    }

    /** Gives the notes matching the given where clause the colour. */
    public static int updateColor(Context context, String where, int color) {
        ContentValues values = new ContentValues();
        values.put("color", color);
        return DatabaseHelper.getInstance(context).getWritableDatabase()
                .update(DatabaseHelper.TABLE_NOTES, values, where, null);
    }
}

/*
 * Stores download items and their per-segment records in one SQLite file. The helper creates both
 * tables on first open, and query rebuilds a MediaItem from an items row. Delete and removeRecord
 * clear the two tables separately, so removing an item fully takes both calls.
 */
package evrato;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the items in SQLite: one row per item in "items", and the item's download records
 * (one row per segment) in "records".
 */
public class ItemDatabase extends SQLiteOpenHelper {
    public static final String NAME = "evrato_items.db";
    public static final int VERSION = 1;

    static final String[] SCHEMA = {
            "CREATE TABLE items (_id INTEGER PRIMARY KEY, name TEXT, save_path TEXT, cur_bytes INTEGER)",
            "CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER NOT NULL,"
                    + " start_offset INTEGER, end_offset INTEGER, cur_offset INTEGER)",
    };

    public ItemDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs the statements in array order, only on the first open, when the file has no schema
        // yet.
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored item with this id, or null. */
    public MediaItem query(int id) {
        Cursor cursor = getReadableDatabase().query("items",
                new String[]{"_id", "name", "save_path", "cur_bytes"},
                "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            MediaItem item = new MediaItem();
            // Columns are read by index, so this order must match the projection passed to query
            // above.
            item.id = cursor.getInt(0);
            item.name = cursor.getString(1);
            item.savePath = cursor.getString(2);
            item.curBytes = cursor.getLong(3);
            return item;
        } finally {
            // Closing in finally also covers the early null return when no row matches.
            cursor.close();
        }
    }

    public void delete(int id) {
        getWritableDatabase().delete("items", "_id = ?", new String[]{String.valueOf(id)});
    }

    /** Deletes the item's download records; a missing item has none. */
    public void removeRecord(MediaItem item) {
        if (item == null) {
            return;
        }
        // Records point at their item only through item_id, so they are deleted by that value.
        getWritableDatabase().delete("records", "item_id = ?", new String[]{String.valueOf(item.id)});
    }
}

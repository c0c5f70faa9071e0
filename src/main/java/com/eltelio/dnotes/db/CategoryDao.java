package com.eltelio.dnotes.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.eltelio.dnotes.model.Category;

/**
 * Rows of the categories table.
 */
public final class CategoryDao {

    private CategoryDao() {
    }

    /** Inserts the category into the opened database and returns its row id. */
    public static long insert(Category category) {
        return DatabaseHelper.getInstance().getWritableDatabase()
                .insert(DatabaseHelper.TABLE_CATEGORIES, null, toContentValues(category));
    }

    /** Updates the rows matching the given where clause. */
    public static int update(Context context, String where, ContentValues values) {
        return DatabaseHelper.getInstance(context).getWritableDatabase()
                .update(DatabaseHelper.TABLE_CATEGORIES, values, where, null);
    }

    /** Removes the category row with the given uuid. */
    public static int delete(Context context, String uuid, SQLiteDatabase database) {
        return database.delete(DatabaseHelper.TABLE_CATEGORIES, "uuid = ?", new String[]{uuid});
    }

    public static ContentValues toContentValues(Category category) {
        ContentValues values = new ContentValues();
        values.put("uuid", category.getUuid());
        values.put("title", category.getTitle());
        values.put("color", category.getColor());
        values.put("hidden", category.getHidden());
        values.put("timestamp", category.getTimestamp());
        return values;
    }
}

/*
 * Moves notes and categories between the app database and JSON. createExport reads both tables
 * into a version 1 object. detectType sorts incoming text into a JsonType, and restore parses the
 * text by that type, applies the restore action and inserts the rows in one transaction.
 * restoreDatabase reads the tables of another database file the same way and replaces all current
 * rows. The shared read and insert helpers use the column names as JSON keys, and the uuid column
 * is what matches a restored row to an existing one.
 */
package com.eltelio.dnotes.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltelio.dnotes.R;
import com.eltelio.dnotes.operation.DataOperation;
import com.eltelio.dnotes.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * JsonHelper on the app database. Notes and categories are written with their column names as
 * JSON keys.
 */
public class JsonHelperImpl implements JsonHelper {

    /**
     * The column order matters because read fetches by index and writes under columns[i]; _id is
     * left out, so restored rows get new ids.
     */
    private static final String[] NOTE_COLUMNS = {"uuid", "title", "description", "color", "category_uuid", "is_trash", "date_created", "date_updated"};
    private static final String[] CATEGORY_COLUMNS = {"uuid", "title", "color", "hidden", "timestamp"};

    private SQLiteDatabase database() {
        // The database is looked up through the context FileUtils holds, which
        // BaseActivity.onCreate sets through FileUtils.init.
        return DatabaseHelper.getInstance(FileUtils.getContext()).getWritableDatabase();
    }

    @Override
    public Export createExport(boolean withoutDescriptions) {
        SQLiteDatabase db = database();
        JSONObject json = new JSONObject();
        try {
            json.put("version", 1);
            JSONArray notes = read(db, DatabaseHelper.TABLE_NOTES, NOTE_COLUMNS);
            if (withoutDescriptions) {
                for (int i = 0; i < notes.length(); i++) {
                    // Only the description key is dropped; the title, colour, category and dates
                    // stay.
                    notes.getJSONObject(i).remove("description");
                }
            }
            json.put("notes", notes);
            json.put("categories", read(db, DatabaseHelper.TABLE_CATEGORIES, CATEGORY_COLUMNS));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The object is built now, so toJson reflects the tables as they were when createExport
        // ran, not later changes.
        return json::toString;
    }

    private static JSONArray read(SQLiteDatabase db, String table, String[] columns) throws JSONException {
        JSONArray rows = new JSONArray();
        // Rows come in _id order, so an export keeps the order in which rows were inserted.
        try (Cursor cursor = db.query(table, columns, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < columns.length; i++) {
                    // INTEGER cells are stored as longs and other non-null cells as strings, while
                    // NULL cells are left out; e.g. a note without a category has no category_uuid
                    // key.
                    if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        row.put(columns[i], cursor.getLong(i));
                    } else if (!cursor.isNull(i)) {
                        row.put(columns[i], cursor.getString(i));
                    }
                }
                rows.put(row);
            }
        }
        return rows;
    }

    @Override
    public JsonType detectType(String content) {
        Object value;
        try {
            // nextValue reads only the first JSON value, so '[1] hello' counts as an array, and
            // bare words come back as a String and end up as plain text.
            value = new JSONTokener(content.trim()).nextValue();
        } catch (JSONException e) {
            return JsonType.TYPE_JSON_PLAIN_TEXT_INSERT;
        }
        if (value instanceof JSONArray) {
            return JsonType.TYPE_JSON_OLD_VERSIONLESS;
        }
        if (!(value instanceof JSONObject)) {
            return JsonType.TYPE_JSON_PLAIN_TEXT_INSERT;
        }
        JSONObject json = (JSONObject) value;
        // A notes key marks a full backup. With no version it is versionless, version 1 is the
        // current format, and any other version, e.g. 2, is treated as plain text.
        if (json.has("notes")) {
            if (!json.has("version")) {
                return JsonType.TYPE_JSON_NEW_VERSIONLESS;
            }
            return json.optInt("version") == 1 ? JsonType.TYPE_JSON_NEW_VERSION_1 : JsonType.TYPE_JSON_PLAIN_TEXT_INSERT;
        }
        // An object with a title or description but no notes is one note, and any other object,
        // e.g. {"a":1}, is inserted as text.
        if (json.has("title") || json.has("description")) {
            return JsonType.TYPE_JSON_SINGLE_NOTE;
        }
        return JsonType.TYPE_JSON_PLAIN_TEXT_INSERT;
    }

    @Override
    public String buildRestoreSummary(String content) {
        Context context = FileUtils.getContext();
        JSONObject json;
        try {
            // Text that isn't a JSON object, including a bare array of notes, gives an empty
            // summary.
            json = new JSONObject(content);
        } catch (JSONException e) {
            return "";
        }
        JSONArray notes = json.optJSONArray("notes");
        JSONArray categories = json.optJSONArray("categories");
        // Two lines of counts, where a missing array counts as 0; e.g. 3 notes and no categories
        // key give 3 and 0.
        return String.format(Locale.getDefault(), "%s: %d\n%s: %d",
                context.getString(R.string.nav_notes), notes != null ? notes.length() : 0,
                context.getString(R.string.nav_categories), categories != null ? categories.length() : 0);
    }

    @Override
    public void restore(String content, DataOperation.RestoreAction action) throws JSONException {
        JSONArray notes;
        JSONArray categories = null;
        // Only full backups carry categories. For a single note or plain text the action is forced
        // to DO_NOTHING, so existing notes stay whatever the caller asked.
        switch (detectType(content)) {
            case TYPE_JSON_NEW_VERSION_1:
            case TYPE_JSON_NEW_VERSIONLESS:
                JSONObject json = new JSONObject(content);
                notes = json.getJSONArray("notes");
                categories = json.optJSONArray("categories");
                break;
            case TYPE_JSON_OLD_VERSIONLESS:
                notes = new JSONArray(content);
                break;
            case TYPE_JSON_SINGLE_NOTE:
                notes = new JSONArray().put(new JSONObject(content));
                action = DataOperation.RestoreAction.DO_NOTHING;
                break;
            default: // TYPE_JSON_PLAIN_TEXT_INSERT
                // The first line, trimmed, becomes the title and the whole trimmed text the
                // description; e.g. 'Shop\nmilk' gives title 'Shop' and description 'Shop\nmilk'.
                String text = content.trim();
                int lineEnd = text.indexOf('\n');
                notes = new JSONArray().put(new JSONObject()
                        .put("title", lineEnd < 0 ? text : text.substring(0, lineEnd).trim())
                        .put("description", text));
                action = DataOperation.RestoreAction.DO_NOTHING;
                break;
        }
        SQLiteDatabase db = database();
        db.beginTransaction();
        try {
            switch (action) {
                case DELETE_ALL:
                    db.delete(DatabaseHelper.TABLE_NOTES, null, null);
                    // Categories are wiped only when the backup brings its own, so notes restored
                    // from a bare array can still point at the existing categories.
                    if (categories != null) {
                        db.delete(DatabaseHelper.TABLE_CATEGORIES, null, null);
                    }
                    break;
                case TRASH_ALL:
                    ContentValues trash = new ContentValues();
                    trash.put("is_trash", 1);
                    // TRASH_ALL flags every current note as trash instead of deleting it, and
                    // categories are kept.
                    db.update(DatabaseHelper.TABLE_NOTES, trash, null, null);
                    break;
                case DO_NOTHING:
                    break;
            }
            if (categories != null) {
                insert(db, DatabaseHelper.TABLE_CATEGORIES, CATEGORY_COLUMNS, categories);
            }
            insert(db, DatabaseHelper.TABLE_NOTES, NOTE_COLUMNS, notes);
            // Without this call endTransaction rolls back every delete and insert, so a
            // JSONException from a bad row leaves the database as it was.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Rows without a uuid get a new one; a row with a uuid already stored replaces it. */
    private static void insert(SQLiteDatabase db, String table, String[] columns, JSONArray rows) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ContentValues values = new ContentValues();
            for (String column : columns) {
                Object value = row.opt(column);
                // JSON numbers are stored as longs, so a fraction is cut off (e.g. 2.7 becomes 2),
                // and booleans become 1 or 0. JSON null or a missing key leaves the column to its
                // default.
                if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value != null && value != JSONObject.NULL) {
                    values.put(column, value.toString());
                }
            }
            if (!values.containsKey("uuid")) {
                values.put("uuid", UUID.randomUUID().toString());
            }
            // CONFLICT_REPLACE removes the row holding the same uuid before inserting, so
            // restoring one backup twice leaves a single copy of each row.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    @Override
    public void restoreDatabase(File file) {
        // The file is opened read-only and closed in the outer finally, also when reading fails.
        SQLiteDatabase source = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // Both tables are read in full before the app database is touched. The database is
            // then emptied and refilled in one transaction, categories first.
            JSONArray notes = read(source, DatabaseHelper.TABLE_NOTES, NOTE_COLUMNS);
            JSONArray categories = read(source, DatabaseHelper.TABLE_CATEGORIES, CATEGORY_COLUMNS);
            SQLiteDatabase db = database();
            db.beginTransaction();
            try {
                db.delete(DatabaseHelper.TABLE_NOTES, null, null);
                db.delete(DatabaseHelper.TABLE_CATEGORIES, null, null);
                insert(db, DatabaseHelper.TABLE_CATEGORIES, CATEGORY_COLUMNS, categories);
                insert(db, DatabaseHelper.TABLE_NOTES, NOTE_COLUMNS, notes);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (JSONException e) {
            // The inner finally has already ended the transaction without marking it successful,
            // so a JSON error is rethrown unchecked after the rollback.
            throw new IllegalStateException(e);
        } finally {
            source.close();
        }
    }
}

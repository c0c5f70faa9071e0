/*
 * Opens notes.db through SQLiteOpenHelper and keeps one shared helper bound to the application
 * context. getInstance(Context) makes or replaces that helper, and the no-argument getInstance
 * returns whatever was made last, or null before the first call. onCreate creates both tables when
 * the file is new.
 */
package com.eltelio.dnotes.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The notes database: one schema with the categories and notes tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "notes.db";
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_CATEGORIES = "categories";
    public static final String TABLE_NOTES = "notes";

    /**
     * uuid is unique in each table, which lets restores that insert with CONFLICT_REPLACE
     * overwrite a row holding the same uuid.
     */
    static final String CREATE_CATEGORIES = "CREATE TABLE " + TABLE_CATEGORIES + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "uuid TEXT NOT NULL UNIQUE, "
            + "title TEXT, "
            + "color INTEGER NOT NULL DEFAULT 0, "
            + "hidden INTEGER NOT NULL DEFAULT 0, "
            + "timestamp INTEGER NOT NULL DEFAULT 0)";

    static final String CREATE_NOTES = "CREATE TABLE " + TABLE_NOTES + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "uuid TEXT NOT NULL UNIQUE, "
            + "title TEXT, "
            + "description TEXT, "
            + "color INTEGER NOT NULL DEFAULT 0, "
            + "category_uuid TEXT, "
            + "is_trash INTEGER NOT NULL DEFAULT 0, "
            + "date_created INTEGER NOT NULL DEFAULT 0, "
            + "date_updated INTEGER NOT NULL DEFAULT 0)";

    /**
     * Read and written only inside the synchronized getInstance methods.
     */
    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /** The database of the application the context belongs to. */
    public static synchronized DatabaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The application context is compared, so calls from different screens of one app share a
        // single helper. Any other application context closes the old helper and opens a new one.
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.close();
            }
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    /** The database last opened through {@link #getInstance(Context)}, for callers without a context. */
    public static synchronized DatabaseHelper getInstance() {
        // Callers such as CategoryDao.insert rely on an earlier getInstance(Context) call having
        // set this field.
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CATEGORIES);
        db.execSQL(CREATE_NOTES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

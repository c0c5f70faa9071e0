/*
 * Checks JsonHelperImpl against the app's database under Robolectric: telling formats apart,
 * restoring with each RestoreAction, exporting without descriptions, summarising a backup, and
 * replacing tables from a separate database file. setUp inserts one note titled "Current", so
 * every test starts from that row. State is read back through notes(), which renders rows as
 * "title,is_trash", sorted by title and joined with "|".
 */
package com.eltelio.dnotes.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.eltelio.dnotes.db.JsonHelper.JsonType;
import com.eltelio.dnotes.operation.DataOperation.RestoreAction;
import com.eltelio.dnotes.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonHelperImplTest {

    /**
     * A versioned backup with one note and two categories. It is used for detection, for the
     * DELETE_ALL restore, and for the summary "Notes: 1\nCategories: 2".
     */
    private static final String BACKUP = "{\"version\":1,\"notes\":[{\"uuid\":\"b1\",\"title\":\"Backed\",\"description\":\"up\"}],"
            + "\"categories\":[{\"uuid\":\"c1\",\"title\":\"Work\"},{\"uuid\":\"c2\",\"title\":\"Home\"}]}";

    private final JsonHelper helper = new JsonHelperImpl();
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        FileUtils.init(RuntimeEnvironment.getApplication());
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues note = new ContentValues();
        note.put("uuid", "current");
        note.put("title", "Current");
        db.insert("notes", null, note);
    }

    @Test
    public void detectTypeTellsEachFormatApart() {
        assertEquals(JsonType.TYPE_JSON_NEW_VERSION_1, helper.detectType(BACKUP));
        assertEquals(JsonType.TYPE_JSON_NEW_VERSION_1, helper.detectType(helper.createExport(false).toJson()));
        assertEquals(JsonType.TYPE_JSON_NEW_VERSIONLESS, helper.detectType("{\"notes\":[],\"categories\":[]}"));
        // A leading space before the array still counts as the old versionless format.
        assertEquals(JsonType.TYPE_JSON_OLD_VERSIONLESS, helper.detectType(" [{\"title\":\"a\"}]"));
        assertEquals(JsonType.TYPE_JSON_SINGLE_NOTE, helper.detectType("{\"title\":\"a\",\"description\":\"b\"}"));
        assertEquals(JsonType.TYPE_JSON_PLAIN_TEXT_INSERT, helper.detectType("Shopping\nmilk, eggs"));
        // Text that starts like JSON but does not parse falls back to a plain-text insert.
        assertEquals(JsonType.TYPE_JSON_PLAIN_TEXT_INSERT, helper.detectType("{broken"));
    }

    @Test
    public void restoreActionsDecideWhatHappensToCurrentNotes() throws Exception {
        String old = "[{\"uuid\":\"o1\",\"title\":\"Old\"}]";
        // DO_NOTHING leaves "Current" untrashed and adds "Old" beside it.
        helper.restore(old, RestoreAction.DO_NOTHING);
        assertEquals("Current,0|Old,0", notes());

        // TRASH_ALL sets is_trash to 1 on every existing note, including "Old" from the previous
        // step, and then adds "Older" untrashed.
        helper.restore("[{\"uuid\":\"o2\",\"title\":\"Older\"}]", RestoreAction.TRASH_ALL);
        assertEquals("Current,1|Old,1|Older,0", notes());

        // DELETE_ALL removes all three notes, leaving only the backup's note, and the backup's two
        // categories are inserted.
        helper.restore(BACKUP, RestoreAction.DELETE_ALL);
        assertEquals("Backed,0", notes());
        assertEquals(2, db.compileStatement("SELECT COUNT(*) FROM categories").simpleQueryForLong());

        // A single note or plain text is only added, whatever the action
        helper.restore("Shopping\nmilk", RestoreAction.DELETE_ALL);
        assertEquals("Backed,0|Shopping,0", notes());
    }

    @Test
    public void exportWithoutDescriptionsKeepsTitlesAndSummaryCountsBoth() {
        // The export holds only the "Current" row, and passing true leaves out descriptions.
        String export = helper.createExport(true).toJson();
        assertEquals(false, export.contains("description"));
        assertEquals("Notes: 1\nCategories: 0", helper.buildRestoreSummary(export));
        assertEquals("Notes: 1\nCategories: 2", helper.buildRestoreSummary(BACKUP));
    }

    @Test
    public void databaseFileReplacesNotesAndCategories() {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.db");
        // The separate file gets the app's own table definitions and one trashed note, "Saved".
        SQLiteDatabase saved = SQLiteDatabase.openOrCreateDatabase(file, null);
        saved.execSQL(DatabaseHelper.CREATE_NOTES);
        saved.execSQL(DatabaseHelper.CREATE_CATEGORIES);
        saved.execSQL("INSERT INTO notes (uuid, title, is_trash) VALUES ('s1', 'Saved', 1)");
        saved.close();
        // "Current" disappears and "Saved" keeps is_trash 1, so the file's rows replace the
        // current ones as they are.
        helper.restoreDatabase(file);
        assertEquals("Saved,1", notes());
    }

    private String notes() {
        StringBuilder out = new StringBuilder();
        // Ordering by title makes the rendered string independent of insert order.
        try (android.database.Cursor c = db.rawQuery("SELECT title, is_trash FROM notes ORDER BY title", null)) {
            while (c.moveToNext()) {
                // The separator is added only after the first row, so "Current,0|Old,0" has no
                // leading or trailing bar.
                out.append(out.length() > 0 ? "|" : "").append(c.getString(0)).append(',').append(c.getInt(1));
            }
        }
        return out.toString();
    }
}

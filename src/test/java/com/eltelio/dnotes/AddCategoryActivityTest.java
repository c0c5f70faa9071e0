/*
 * Drives the category editor against the SQLite database from DatabaseHelper, checking both its
 * result codes and the rows it leaves. Helpers start the editor with or without a stored category
 * in the "key_dcategory_parcel" extra, click and idle the main looper so that posted work and
 * dialogs settle, insert category and note rows directly, and read single numbers back with raw
 * queries. The codes checked are 1004 after creating, 1005 after saving changes, 1006 after
 * deleting, and RESULT_CANCELED when nothing changed or the user cancels. The last test checks
 * Category.differsFrom on its own.
 */
package com.eltelio.dnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.dhebgdafa.R;
import com.eltelio.dnotes.db.DatabaseHelper;
import com.eltelio.dnotes.model.Category;
import com.eltelio.dnotes.util.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AddCategoryActivityTest {

    /**
     * A writable handle from the helper's shared instance, fetched before each test and used by
     * the helpers to seed and inspect rows.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * A null category starts the editor with no extra, in create mode. Otherwise the category is
     * passed as a parcelable extra.
     */
    private AddCategoryActivity start(Category category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCategoryActivity.class);
        if (category != null) {
            intent.putExtra("key_dcategory_parcel", category);
        }
        return Robolectric.buildActivity(AddCategoryActivity.class, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted to the main looper, such as
        // showing a dialog or finishing, before the test inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickDialog(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The editor shows the category colour as a ColorDrawable background on
     * layout_relative_category, so reading it returns the colour in ARGB form.
     */
    private static int background(Activity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.layout_relative_category).getBackground()).getColor();
    }

    /**
     * Inserts a category row with a random UUID and copies the new row id into the returned
     * object, so an editor opened with it edits that row.
     */
    private Category stored(String title, int color) {
        Category category = new Category();
        category.setUuid(UUID.randomUUID().toString());
        category.setTitle(title);
        category.setColor(color);
        ContentValues values = new ContentValues();
        values.put("uuid", category.getUuid());
        values.put("title", title);
        values.put("color", color);
        category.setId(db.insert("categories", null, values));
        return category;
    }

    /**
     * Notes get a fixed colour of 1, so a recolouring shows up as a change away from 1, and an
     * untouched note still reads 1.
     */
    private void note(String uuid, String categoryUuid, int trash) {
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("category_uuid", categoryUuid);
        values.put("is_trash", trash);
        values.put("color", 1);
        db.insert("notes", null, values);
    }

    /**
     * Returns the first column of the first row as a long, or -1 when there is no row or the value
     * is NULL. A missing row therefore fails equality checks against real values.
     */
    private long longOf(String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : -1;
        }
    }

    @Test
    public void newCategory_blankTitleRefused_okInsertsAndReturns1004() {
        AddCategoryActivity activity = start(null);
        // A new category starts with some non-zero colour, and the saved row must get that same
        // colour.
        int color = background(activity);
        assertTrue(color != 0);

        // Pressing OK with an empty title shows the input_field_blank error inside the title
        // layout and keeps the editor open.
        click(activity, R.id.button_category_ok);
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.layout_category_title).findViewsWithText(found,
                activity.getString(R.string.input_field_blank), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.edit_title_category)).setText("Work");
        click(activity, R.id.button_category_ok);
        assertEquals(1004, shadowOf(activity).getResultCode());
        // The result intent carries the new row id, which is used to find the row by id and title
        // together.
        long id = shadowOf(activity).getResultIntent().getLongExtra("key_category_id", 0);
        assertEquals(color, longOf("SELECT color FROM categories WHERE _id = ? AND title = 'Work'", "" + id));
        String uuid;
        try (Cursor c = db.rawQuery("SELECT uuid FROM categories WHERE _id = " + id, null)) {
            c.moveToFirst();
            uuid = c.getString(0);
        }
        // A round trip through UUID.fromString shows that the stored uuid is a well-formed UUID
        // string.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedCategory_unchangedReturnsNothing_titleAndVisibilitySavedWith1005() {
        Category category = stored("Home", 0xFF3F51B5);
        AddCategoryActivity activity = start(category);
        assertEquals("Home", ((EditText) activity.findViewById(R.id.edit_title_category)).getText().toString());
        assertEquals(0xFF3F51B5, background(activity));
        // Pressing OK without any change returns RESULT_CANCELED with no data.
        click(activity, R.id.button_category_ok);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());

        activity = start(category);
        ((EditText) activity.findViewById(R.id.edit_title_category)).setText("House");
        // The visibility icon toggles hidden. The icon switches to the crossed-out drawable, and
        // the save writes hidden = 1 together with the new title.
        click(activity, R.id.image_category_visibility);
        ImageView visibility = activity.findViewById(R.id.image_category_visibility);
        assertEquals(R.drawable.ic_visibility_off_white, shadowOf(visibility.getDrawable()).getCreatedFromResId());
        click(activity, R.id.button_category_ok);
        assertEquals(1005, shadowOf(activity).getResultCode());
        assertEquals(1, longOf("SELECT hidden FROM categories WHERE _id = ? AND title = 'House'", "" + category.getId()));

        // The in-memory category is brought in line with the row, so the third editor starts
        // hidden and the toggle sets hidden back to 0.
        category.setTitle("House");
        category.setHidden(1);
        activity = start(category);
        click(activity, R.id.image_category_visibility);
        click(activity, R.id.button_category_ok);
        assertEquals(0, longOf("SELECT hidden FROM categories WHERE _id = " + category.getId()));
    }

    @Test
    public void deleteAsksThenRemovesRowAndReturns1006_cancelReturnsCanceled() {
        Category category = stored("Old", 0xFF009688);
        AddCategoryActivity activity = start(category);
        click(activity, R.id.button_category_cancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        activity = start(category);
        click(activity, R.id.image_category_delete);
        // The row is still present while the confirmation is open, and it is deleted once the
        // positive button is pressed.
        assertEquals(1, longOf("SELECT COUNT(*) FROM categories"));
        clickDialog(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, longOf("SELECT COUNT(*) FROM categories"));
        assertEquals(1006, shadowOf(activity).getResultCode());
    }

    @Test
    public void colourChangeWithUpdateNotes_recoloursThatCategorysNotes() {
        Category category = stored("Ideas", 0xFF009688);
        Category other = stored("Other", 0xFF009688);
        // n1 and n2 belong to the edited category, with n2 in the trash, and n3 belongs to another
        // category. The count of 2 below shows that both of this category's notes take the new
        // colour, the trashed one included, while n3 keeps colour 1.
        note("n1", category.getUuid(), 0);
        note("n2", category.getUuid(), 1);
        note("n3", other.getUuid(), 0);
        AddCategoryActivity activity = start(category);
        // This category has a note outside the trash, so the editor first asks whether notes
        // should follow the new colour. Ticking the box stores that choice in Settings before the
        // chooser opens.
        click(activity, R.id.image_category_color);
        MaterialDialog prompt = (MaterialDialog) ShadowAlertDialog.getLatestAlertDialog();
        ArrayList<View> boxes = new ArrayList<>();
        prompt.getWindow().getDecorView().findViewsWithText(boxes,
                activity.getString(R.string.md_update_notes_with_new_category_color), View.FIND_VIEWS_WITH_TEXT);
        ((CheckBox) boxes.get(0)).setChecked(true);
        clickDialog(prompt, AlertDialog.BUTTON_POSITIVE);
        assertTrue(Settings.getInstance().getBoolean("update_notes_with_category_color", false));

        ColorChooserDialog chooser = (ColorChooserDialog) ShadowAlertDialog.getLatestAlertDialog();
        int newColor = 0xFFE91E63;
        // Swatches in the chooser are tagged with their colour value, which is how the test picks
        // 0xFFE91E63.
        chooser.getWindow().getDecorView().findViewWithTag(newColor).performClick();
        clickDialog(chooser, AlertDialog.BUTTON_POSITIVE);
        assertEquals(newColor, background(activity));
        click(activity, R.id.button_category_ok);
        assertEquals(1005, shadowOf(activity).getResultCode());
        assertEquals(newColor, longOf("SELECT color FROM categories WHERE _id = " + category.getId()));
        assertEquals(2, longOf("SELECT COUNT(*) FROM notes WHERE color = ?", "" + newColor));
        assertEquals(1, longOf("SELECT color FROM notes WHERE uuid = 'n3'"));
    }

    /** Only notes outside the trash make the editor ask about recolouring them. */
    @Test
    public void trashedNotesOnly_colourGoesStraightToChooser() {
        // The only non-trashed note sits in another category, so it must not count for this one,
        // and the chooser opens without the question.
        Category category = stored("Trash only", 0xFF009688);
        note("t1", category.getUuid(), 1);
        note("t2", stored("Other", 0).getUuid(), 0);
        AddCategoryActivity activity = start(category);
        click(activity, R.id.image_category_color);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ColorChooserDialog);
    }

    @Test
    public void differsFrom_countsTitleColourAndHiddenOnly() {
        // Only a changed title, colour or hidden flag makes differsFrom true; a changed timestamp
        // alone does not.
        Category a = stored("Same", 5);
        Category copy = new Category(a);
        assertFalse(copy.differsFrom(a));
        copy.setTimestamp(99);
        assertFalse(copy.differsFrom(a));
        copy.setTitle("Other");
        assertTrue(copy.differsFrom(a));
        copy = new Category(a);
        copy.setColor(6);
        assertTrue(copy.differsFrom(a));
        copy = new Category(a);
        copy.setHidden(1);
        assertTrue(copy.differsFrom(a));
        copy = new Category(a);
        // A null title on one side counts as a difference, checked in both directions.
        a.setTitle(null);
        assertTrue(copy.differsFrom(a));
        assertTrue(a.differsFrom(copy));
    }
}

/*
 * Lets the user create a new category or edit one passed in the launching intent as a parcel, then
 * stores it and reports back through the activity result. onCreate binds the views and then calls
 * loadCategory, which either prepares a fresh category with a random color and UUID or fills the
 * form from the received one and keeps an unedited copy. Every click goes through onClick. Color
 * changes may first ask whether the category's notes should take the new color. On OK,
 * finishEditing always saves a new category but saves an existing one only if it differs from the
 * copy, and may then recolor its notes.
 */
package com.eltelio.dnotes;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.dhebgdafa.R;
import com.google.android.material.textfield.TextInputLayout;
import com.eltelio.dnotes.clean.presentation.util.injection.ViewAttacher;
import com.eltelio.dnotes.clean.presentation.util.view.ColoredToast;
import com.eltelio.dnotes.db.CategoryDao;
import com.eltelio.dnotes.db.NoteDao;
import com.eltelio.dnotes.model.Category;
import com.eltelio.dnotes.util.ColorUtils;
import com.eltelio.dnotes.util.Logger;
import com.eltelio.dnotes.util.ObjectLogger;
import com.eltelio.dnotes.base.BaseActivity;

import java.util.UUID;

public class AddCategoryActivity extends BaseActivity implements View.OnClickListener,
        ColorChooserDialog.ColorCallback {

    /**
     * Used both as the log tag and as the first argument of every analytics event.
     */
    private static final String TAG = AddCategoryActivity.class.getSimpleName();

    private TextInputLayout titleLayout;
    private EditText titleInput;
    private ImageView visibilityButton;
    private TextView titleText;
    private ImageView deleteButton;
    /**
     * Working instance that all edits change in memory; nothing reaches the database until OK or
     * delete.
     */
    private Category category;
    private Category originalCategory;

    /**
     * Set only by the confirm dialog in confirmColorChange and read once in finishEditing, so the
     * choice applies only to this editing session.
     */
    private boolean updateNotes = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_category;
    }

    @Override
    public void applyPresentation(ViewAttacher viewAttacher) {
        viewAttacher.attach(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before loadCategory, because loadCategory writes to titleText,
        // titleInput, deleteButton and visibilityButton.
        super.onCreate(savedInstanceState);

        bindViews();
        loadCategory();
    }

    @Override
    public void onColorSelection(ColorChooserDialog dialog, int color) {
        // Only the in-memory color and background change here; the new color is saved only when OK
        // is pressed.
        applyColor(color);
        getAnalytics().logEvent(TAG, "editor_category_action", "ACA_category_color");
    }

    @Override
    public void onColorChooserDismissed(ColorChooserDialog dialog) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_category_ok:
                // A blank title keeps the activity open. On SDK levels above JELLY_BEAN the error
                // is shown on the input layout, otherwise as a toast.
                if (titleInput.getText().toString().isEmpty()) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        titleLayout.setError(getString(R.string.input_field_blank));
                    } else {
                        showToast(R.string.input_field_blank);
                    }
                    return;
                }
                // finishEditing sets the result before finish closes the activity, so the caller
                // receives the saved id.
                finishEditing();
                finish();
                break;
            case R.id.button_category_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.image_category_visibility:
                // 1 marks a hidden category, 0 a visible one
                if (category.getHidden() == 1) {
                    showToast(R.string.category_shown);
                    category.setHidden(0);
                    visibilityButton.setImageResource(R.drawable.ic_visibility_white);
                } else {
                    showToast(R.string.category_hidden);
                    category.setHidden(1);
                    visibilityButton.setImageResource(R.drawable.ic_visibility_off_white);
                }
                getAnalytics().logEvent(TAG, "editor_category_action", "ACA_category_visibility");
                break;
            case R.id.image_category_delete:
                showDeleteDialog();
                getAnalytics().logEvent(TAG, "editor_category_action", "ACA_delete_category");
                break;
            case R.id.image_category_color:
                confirmColorChange();
                break;
        }
    }

    private void bindViews() {
        titleLayout = findViewById(R.id.layout_category_title);
        titleInput = findViewById(R.id.edit_title_category);
        titleText = findViewById(R.id.text_add_edit_category);

        visibilityButton = findViewById(R.id.image_category_visibility);
        deleteButton = findViewById(R.id.image_category_delete);

        visibilityButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        findViewById(R.id.image_category_color).setOnClickListener(this);
        findViewById(R.id.button_category_ok).setOnClickListener(this);
        findViewById(R.id.button_category_cancel).setOnClickListener(this);
    }

    private void loadCategory() {

        if (getIntent().getExtras() != null) {
            // Without extras, or without this key, category stays null and the next check creates
            // an empty one.
            category = getIntent().getExtras().getParcelable("key_dcategory_parcel");
        }

        if (this.category == null) {
            this.category = new Category();
        }

        if (category.isNew()) {
            // Safe to call here because the null check above guarantees a category, which
            // applyColor requires before it does anything.
            applyColor(ColorUtils.randomColor());
            category.setUuid(UUID.randomUUID().toString());
            titleText.setText(R.string.nav_add_category);
            // Hidden for a new category because nothing is stored yet that could be deleted.
            deleteButton.setEnabled(false);
            deleteButton.setVisibility(View.GONE);
        } else {
            // This snapshot is taken before any edits, so finishEditing can compare against it to
            // detect changes.
            originalCategory = new Category(category);
            ObjectLogger.log(category, TAG, false);
            applyColor(category.getColor());
            titleInput.setText(category.getTitle());
            // Puts the cursor at the end of the loaded title.
            titleInput.setSelection(category.getTitle().length());
            titleText.setText(R.string.edit_category);
            visibilityButton.setImageResource(category.getHidden() == 1 ? R.drawable.ic_visibility_off_white : R.drawable.ic_visibility_white);
        }

        // For a new category no snapshot is taken, so this fresh instance stands in and
        // saveCategory can read it without a null check.
        if (originalCategory == null) {
            originalCategory = new Category();
        }
    }

    private void showToast(final int stringId) {
        // The toast is tinted with the category's current color and uses white text, so it follows
        // any color picked so far.
        ColoredToast.Companion.show(this, getString(stringId), category.getColor(), Color.WHITE, Toast.LENGTH_SHORT);
    }

    private void showDeleteDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.md_delete_category)
                .content(R.string.md_your_notes_wont_be_deleted)
                .positiveText(R.string.menu_delete)
                .negativeText(R.string.md_cancel)
                .onPositive((dialog, which) -> {
                    // Deletes by UUID, sets result 1006 and closes without going through
                    // finishEditing.
                    CategoryDao.delete(getApplicationContext(), category.getUuid(), getDatabase());
                    setResult(1006);
                    finish();
                })
                .show();
    }

    private void confirmColorChange() {

        // SQL selection counting only notes that are not in the trash and belong to this category.
        final String condition = "is_trash = 0 AND category_uuid = " + category.getQuotedUuid();

        // The prompt appears only for a stored category with at least one such note; otherwise the
        // picker opens directly and updateNotes keeps its previous value. The checkbox starts from
        // the saved preference, and both positive branches store the new choice and open the
        // picker, while cancel opens nothing.
        if (!category.isNew() && NoteDao.count(this, condition) > 0) {
            new MaterialDialog.Builder(this)
                    .title(R.string.category_color)
                    .positiveText(R.string.md_set)
                    .checkBoxPrompt(getString(R.string.md_update_notes_with_new_category_color), ConfirmOptions.shouldUpdateNotesWithCategoryColor(), null)
                    .onPositive((dialog, which) -> {
                        if (dialog.isPromptCheckBoxChecked()) {
                            settings.putBoolean("update_notes_with_category_color", true);
                            updateNotes = true;
                            showColorPicker();
                        } else {
                            settings.putBoolean("update_notes_with_category_color", false);
                            updateNotes = false;
                            showColorPicker();
                        }
                    })
                    .negativeText(R.string.md_cancel)
                    .show();
        } else {
            showColorPicker();
        }
    }

    private void finishEditing() {
        Logger.trace(TAG, "finishEditing()");
        // The title is copied from the input first, so a title edit counts as a change in
        // differsFrom.
        category.setTitle(titleInput.getText().toString());

        if (category.isNew()) {
            Logger.debug(TAG, "Saving changes made to new category");
            saveCategory();
        } else {
            if (category.differsFrom(originalCategory)) {
                Logger.debug(TAG, "Saving changes made to existing category");
                saveCategory();
            } else {
                Logger.debug(TAG, "No changes made to existing category");
            }
        }

        // Runs even when the category itself was not saved. Its selection has no is_trash
        // condition, so it matches every note with this category UUID.
        if (updateNotes) {
            Logger.debug(TAG, "Updating notes with the same color as category");
            NoteDao.updateColor(this, "category_uuid = " + category.getQuotedUuid(), category.getColor());
        }

        ObjectLogger.log(category, TAG, false);
    }

    private void saveCategory() {
        Logger.trace(TAG, "saveCategory()");
        if (category.isNew()) {
            // The timestamp is set only on insert, and the returned id is stored so the result
            // intent below carries it.
            category.setTimestamp(System.currentTimeMillis());
            category.setId(CategoryDao.insert(category));
        } else {
            // An existing category is updated by its _id, with every field taken from the current
            // object.
            CategoryDao.update(this, "_id = " + category.getId(), CategoryDao.toContentValues(category));
        }

        ColoredToast.Companion.show(this, getString(R.string.category_saved), category.getColor(), Color.WHITE, Toast.LENGTH_SHORT);

        // Returns 1004 when originalCategory is new, which is the case for the fresh instance
        // loadCategory creates for a new category, and 1005 otherwise.
        setResult(originalCategory.isNew() ? 1004 : 1005,
                new Intent().putExtra("key_category_id", category.getId()));
    }

    private void showColorPicker() {
        // The pick comes back through onColorSelection, because this activity is the
        // ColorCallback. The current color is preselected, custom colors can be entered without
        // alpha, and the custom palette comes from ColorUtils.getColors.
        new ColorChooserDialog.Builder(this, R.string.colors)
                .titleSub(R.string.colors)
                .allowUserColorInputAlpha(false)
                .customColors(ColorUtils.getColors(this), null)
                .doneButton(R.string.md_done)
                .customButton(R.string.md_custom)
                .cancelButton(R.string.md_cancel)
                .backButton(R.string.md_back)
                .presetsButton(R.string.md_presets)
                .preselect(category.getColor())
                .allowUserColorInput(true)
                .show(this);
    }

    private void applyColor(final int color) {
        // Does nothing while category is null. Otherwise it changes both the model color and the
        // screen background, so later toasts and the picker's preselection use the new value.
        if (category != null) {
            category.setColor(color);
            findViewById(R.id.layout_relative_category).setBackgroundColor(color);
        }
    }
}

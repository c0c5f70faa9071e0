// Stand-in for the material-dialogs library (its dialog and builder), built on android.app.AlertDialog
// and framework widgets.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * The library's MaterialDialog is built on Dialog with its own layout and action buttons, not on
 * AlertDialog. The AlertDialog members that this stub inherits, such as getButton and setButton,
 * are not part of the real class.
 */
public class MaterialDialog extends AlertDialog {

    /** Called when a button is pressed; which is the DialogInterface button constant. */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, int which);
    }

    /** Called with the chosen item when the positive button is pressed. */
    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    private CheckBox promptCheckBox;
    private ListView listView;
    private int selectedIndex = -1;

    protected MaterialDialog(final Builder builder) {
        super(builder.context);
        if (builder.title != null) {
            setTitle(builder.title);
        }
        if (builder.content != null) {
            setMessage(builder.content);
        }
        LinearLayout body = new LinearLayout(builder.context);
        body.setOrientation(LinearLayout.VERTICAL);
        if (builder.items != null) {
            selectedIndex = builder.selectedIndex;
            listView = new ListView(builder.context);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(new ArrayAdapter<>(builder.context,
                    android.R.layout.simple_list_item_single_choice, builder.items));
            if (selectedIndex >= 0) {
                listView.setItemChecked(selectedIndex, true);
            }
            listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> selectedIndex = position);
            body.addView(listView);
        }
        if (builder.checkBoxPrompt != null) {
            promptCheckBox = new CheckBox(builder.context);
            promptCheckBox.setText(builder.checkBoxPrompt);
            promptCheckBox.setChecked(builder.checkBoxChecked);
            promptCheckBox.setOnCheckedChangeListener(builder.checkBoxListener);
            body.addView(promptCheckBox);
        }
        if (body.getChildCount() > 0) {
            setView(body);
        }
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, (dialog, which) -> {
                if (builder.listCallback != null) {
                    builder.listCallback.onSelection(this, listView.getChildAt(selectedIndex - listView.getFirstVisiblePosition()),
                            selectedIndex, selectedIndex >= 0 ? builder.items[selectedIndex] : null);
                }
                if (builder.onPositive != null) {
                    builder.onPositive.onClick(this, which);
                }
            });
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, (dialog, which) -> {
                if (builder.onNegative != null) {
                    builder.onNegative.onClick(this, which);
                }
            });
        }
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
    }

    /** Whether the checkbox prompt is ticked. */
    public boolean isPromptCheckBoxChecked() {
        return promptCheckBox != null && promptCheckBox.isChecked();
    }

    /** The index of the chosen list item, -1 when none is chosen. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public static class Builder {

        protected final Context context;
        CharSequence title;
        CharSequence content;
        CharSequence positiveText;
        CharSequence negativeText;
        SingleButtonCallback onPositive;
        SingleButtonCallback onNegative;
        CharSequence checkBoxPrompt;
        boolean checkBoxChecked;
        CompoundButton.OnCheckedChangeListener checkBoxListener;
        CharSequence[] items;
        int selectedIndex = -1;
        ListCallbackSingleChoice listCallback;
        DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Title. */
        public Builder title(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        /** Content text. */
        public Builder content(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        /** Positive button text. */
        public Builder positiveText(int positiveRes) {
            positiveText = context.getText(positiveRes);
            return this;
        }

        /** Negative button text. */
        public Builder negativeText(int negativeRes) {
            negativeText = context.getText(negativeRes);
            return this;
        }

        /** Positive button callback. */
        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        /** Negative button callback. */
        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        /** A checkbox under the content, initially checked or not. */
        public Builder checkBoxPrompt(CharSequence prompt, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
            checkBoxPrompt = prompt;
            checkBoxChecked = checked;
            checkBoxListener = listener;
            return this;
        }

        /** List items from an array resource. */
        public Builder items(int itemsRes) {
            items = context.getResources().getTextArray(itemsRes);
            return this;
        }

        /** Single choice among the items, starting at selectedIndex; the callback runs on the positive button. */
        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            listCallback = callback;
            return this;
        }

        /** Dismiss listener. */
        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        /** Builds and shows the dialog. */
        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}

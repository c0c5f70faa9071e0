/*
 * Lets the user pick a backup file to restore. onCreate collects candidate files, sorts them
 * newest first and shows each as "folder/name" in a ListView built in code. Tapping a row returns
 * that file's absolute path with RESULT_OK and finishes. The names list is built from files in the
 * same order, so a row position indexes files directly.
 */
package com.eltelio.dnotes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltelio.dnotes.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the local backup files (.txt and .db, newest first); the one tapped is returned in
 * "key_backup_full_file_path".
 */
public class ImportDataFromFileActivity extends Activity {

    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileUtils.init(this);
        setTitle(R.string.restore_choose_backup);
        // With depth 2, files directly in the backup dir and in its immediate subfolders are
        // taken; a subfolder is searched at depth 1, which enters no further folders.
        collect(FileUtils.getBackupDir(), 2);
        // Comparing b before a gives descending lastModified, so the newest file comes first.
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getParentFile().getName() + File.separator + file.getName());
        }
        ListView list = new ListView(this);
        list.setId(R.id.list_backup_files);
        TextView empty = new TextView(this);
        empty.setText(R.string.restore_no_backups);
        // Both list and empty view go into root below, and the empty text shows only while names
        // is empty.
        list.setEmptyView(empty);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        FrameLayout root = new FrameLayout(this);
        root.addView(list);
        root.addView(empty);
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("key_backup_full_file_path", files.get(position).getAbsolutePath()));
            finish();
        });
        setContentView(root);
    }

    private void collect(File dir, int depth) {
        File[] entries = dir.listFiles();
        // listFiles gives null when dir is not a readable directory; nothing is collected then.
        if (entries == null) {
            return;
        }
        // The name test uses contains, so "x.db.bak" qualifies as well as "x.db".
        for (File entry : entries) {
            if (entry.isDirectory()) {
                if (depth > 1) {
                    collect(entry, depth - 1);
                }
            } else if (entry.getName().contains(".txt") || entry.getName().contains(".db")) {
                files.add(entry);
            }
        }
    }
}

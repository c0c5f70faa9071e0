package com.eltelio.dnotes.db;

import com.eltelio.dnotes.operation.DataOperation;

import java.io.File;

/**
 * Turns the notes and categories into backup JSON and back.
 */
public interface JsonHelper {

    /** The formats a backup or shared text file can have. */
    enum JsonType {
        /** {"version": 1, "notes": [...], "categories": [...]}, written by this app. */
        TYPE_JSON_NEW_VERSION_1,
        /** {"notes": [...], "categories": [...]} without a version. */
        TYPE_JSON_NEW_VERSIONLESS,
        /** A bare array of notes. */
        TYPE_JSON_OLD_VERSIONLESS,
        /** One note object. */
        TYPE_JSON_SINGLE_NOTE,
        /** Text that is not JSON, or JSON of none of the above, inserted as one note. */
        TYPE_JSON_PLAIN_TEXT_INSERT
    }

    /** A snapshot of the notes and categories. */
    interface Export {

        String toJson();
    }

    /** The current notes and categories; without descriptions the notes carry their titles only. */
    Export createExport(boolean withoutDescriptions);

    JsonType detectType(String content);

    /** The note and category counts of a backup, one line each. */
    String buildRestoreSummary(String content);

    /**
     * Restores a text file's notes. Full backups first apply the action to the current notes;
     * a single note or plain text is only added.
     */
    void restore(String content, DataOperation.RestoreAction action) throws Exception;

    /** Replaces the notes and categories with the ones of a saved database file. */
    void restoreDatabase(File file);
}

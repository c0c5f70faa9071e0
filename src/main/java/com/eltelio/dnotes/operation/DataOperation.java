/*
 * An immutable description of one backup or restore, handed to the code that runs it. The three
 * public constructors fill in defaults and pass everything to the private one. Descriptions are
 * included unless the caller says otherwise, and the restore action is DELETE_ALL unless one is
 * given. The constructor that takes a restore action always leaves settings out.
 */
package com.eltelio.dnotes.operation;

/**
 * A backup or restore to run: its type, the file, and what it includes.
 */
public class DataOperation {

    public enum Type {
        BACKUP,
        RESTORE,
        RESTORE_WITH_ACTIONS_OLD
    }

    /** What a restore does with the current notes before the restored ones are added. */
    public enum RestoreAction {
        DELETE_ALL,
        TRASH_ALL,
        DO_NOTHING
    }

    private final Type type;
    private final String file;
    private final boolean includeSettings;
    private final boolean includeDescriptions;
    private final RestoreAction restoreAction;

    /**
     * The restore action defaults to DELETE_ALL here.
     */
    public DataOperation(Type type, String file, boolean includeSettings, boolean includeDescriptions) {
        this(type, file, includeSettings, includeDescriptions, RestoreAction.DELETE_ALL);
    }

    /**
     * Descriptions default to included, and the restore action defaults to DELETE_ALL.
     */
    public DataOperation(Type type, String file, boolean includeSettings) {
        this(type, file, includeSettings, true, RestoreAction.DELETE_ALL);
    }

    /**
     * Settings are off and descriptions on; only the restore action is chosen by the caller.
     */
    public DataOperation(Type type, String file, RestoreAction restoreAction) {
        this(type, file, false, true, restoreAction);
    }

    private DataOperation(Type type, String file, boolean includeSettings, boolean includeDescriptions, RestoreAction restoreAction) {
        this.type = type;
        this.file = file;
        this.includeSettings = includeSettings;
        this.includeDescriptions = includeDescriptions;
        this.restoreAction = restoreAction;
    }

    public Type getType() {
        return type;
    }

    public String getFile() {
        return file;
    }

    public boolean isIncludeSettings() {
        return includeSettings;
    }

    public boolean isIncludeDescriptions() {
        return includeDescriptions;
    }

    public RestoreAction getRestoreAction() {
        return restoreAction;
    }
}

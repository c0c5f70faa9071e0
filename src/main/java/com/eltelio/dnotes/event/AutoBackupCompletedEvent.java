package com.eltelio.dnotes.event;

/**
 * Posted by AutoBackupService when an auto backup has finished; the error is null on success.
 */
public class AutoBackupCompletedEvent {

    private final Throwable error;

    public AutoBackupCompletedEvent(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}

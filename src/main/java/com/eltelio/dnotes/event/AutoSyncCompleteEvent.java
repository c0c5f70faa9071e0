package com.eltelio.dnotes.event;

/**
 * Posted sticky by AutoSyncService when a sync ends: with its result when it succeeded, with the
 * error when it failed.
 */
public class AutoSyncCompleteEvent {

    private final Result result;
    private final Exception error;

    public AutoSyncCompleteEvent(Result result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public Result getResult() {
        return result;
    }

    public Exception getError() {
        return error;
    }

    public static class Result {

        private final int pendingAttachmentCount;

        public Result(int pendingAttachmentCount) {
            this.pendingAttachmentCount = pendingAttachmentCount;
        }

        /** Attachments still to be uploaded after the notes were synced. */
        public int getPendingAttachmentCount() {
            return pendingAttachmentCount;
        }
    }
}

package evrato;

/**
 * Serves a local QueueEntry over binder as a QueueItem.
 */
public final class QueueEntryWrapper extends QueueItem.Stub {
    public final QueueEntry queueEntry;

    public QueueEntryWrapper(QueueEntry queueEntry) {
        this.queueEntry = queueEntry;
    }
}

package evrato;

/**
 * Wraps a remote QueueItem for local use as a QueueEntry.
 */
public final class QueueItemWrapper implements QueueEntry {
    public final QueueItem queueItem;

    public QueueItemWrapper(QueueItem queueItem) {
        this.queueItem = queueItem;
    }
}

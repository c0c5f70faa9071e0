package evrato;

/**
 * Wraps a remote Queue for local use as a QueueImpl.
 */
public final class QueueWrapper implements QueueImpl {
    public final Queue queue;

    public QueueWrapper(Queue queue) {
        this.queue = queue;
    }
}

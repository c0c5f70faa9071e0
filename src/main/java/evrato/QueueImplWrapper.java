package evrato;

/**
 * Serves a local QueueImpl over binder as a Queue.
 */
public final class QueueImplWrapper extends Queue.Stub {
    public final QueueImpl queueImpl;

    public QueueImplWrapper(QueueImpl queueImpl) {
        this.queueImpl = queueImpl;
    }
}

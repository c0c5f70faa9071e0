package evrato;

/**
 * Decides whether an item may be started, paused or deleted.
 */
public interface FilterCallback {
    boolean canStart(MediaItem item);

    boolean canPause(MediaItem item);

    boolean canDelete(MediaItem item);
}

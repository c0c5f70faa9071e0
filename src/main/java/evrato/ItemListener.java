package evrato;

/**
 * A Callback that also hears onPrepare.
 */
public interface ItemListener extends Callback {
    void onPrepare(MediaItem item);
}

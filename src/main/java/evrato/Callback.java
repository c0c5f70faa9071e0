package evrato;

/**
 * Hears the events of one item's session, every one but onPrepare (see ItemListener).
 */
public interface Callback {
    void onStart(MediaItem item);

    void onRetry(MediaItem item, ErrorInfo error);

    void onFailed(MediaItem item, ErrorInfo error);

    void onPause(MediaItem item);

    void onProgress(MediaItem item);

    void onWaiting(MediaItem item);

    void onError(MediaItem item, ErrorInfo error);

    void onCanceled(MediaItem item);

    void onSuccess(MediaItem item);

    void onFirstStart(MediaItem item);

    void onFinished(MediaItem item);
}

package evrato;

import evrato.ErrorInfo;
import evrato.MediaItem;

interface RemoteCallback {
    void onPrepare(in MediaItem item);

    void onStart(in MediaItem item);

    void onRetry(in MediaItem item, in ErrorInfo error);

    void onFailed(in MediaItem item, in ErrorInfo error);

    void onPause(in MediaItem item);

    void onProgress(in MediaItem item);

    void onWaiting(in MediaItem item);

    void onError(in MediaItem item, in ErrorInfo error);

    void onCanceled(in MediaItem item);

    void onSuccess(in MediaItem item);

    void onFirstStart(in MediaItem item);

    void onFinished(in MediaItem item);

    int getId();
}

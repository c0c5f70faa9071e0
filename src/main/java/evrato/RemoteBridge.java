/*
 * Converts callbacks, filters, notifiers, progress listeners, URI resolvers and whole session
 * states between local objects and their remote interfaces, in both directions. The wrapLocal
 * methods build remote stubs that call a local object; the wrapRemote methods adapt a remote
 * interface to a local one, printing any RemoteException and answering null, false or nothing
 * instead. buildSessionState copies a SessionView into a new SessionState, and wrapSessionView
 * exposes a SessionState as a SessionView, with each interface getter reading the field that
 * buildSessionState fills from that interface. Every factory here returns null for null input.
 */
package evrato;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.SparseArray;

public class RemoteBridge {

    /**
     * Handler on the main looper, shared by every wrapper from wrapLocalCallback that has
     * mainThread set; calls posted through it run on the main thread in the order they were
     * posted.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds a local copy of a remote session view, wrapping each remote part in its local adapter
     * and leaving unset any part the view returns as null. A RemoteException anywhere, including
     * while reading callback lists, discards the partly built state and returns null; only a
     * failure inside the local merge is swallowed and the build goes on.
     */
    public static SessionState buildSessionState(SessionView state) {
        if (state == null) {
            return null;
        }

        try {
            SessionState local = new SessionState();

            local.item = state.getItem();
            PlayerInfo player = state.getPlayerInfo();
            local.sessionInfo = player == null ? null : new PlayerInfoWrapper(player);
            // wrapRemoteNotifier handles a null notifier itself, so no null check is needed here.
            local.notifier = wrapRemoteNotifier(state.getNotifier());

            Queue queue = state.getQueue();
            local.queueImpl = queue == null ? null : new QueueWrapper(queue);
            Extras controls = state.getExtras();
            local.controls = controls == null ? null : new ExtrasWrapper(controls);
            // Metadata is stored in volume, Rating in attributes, Playback in mode and Options in
            // icons; wrapSessionView reads the same fields back as the same interfaces, so a
            // change to one side of a pair must be made on the other too.
            Metadata metadata = state.getMetadata();
            local.volume = metadata == null ? null : new MetadataWrapper(metadata);
            Rating rating = state.getRating();
            local.attributes = rating == null ? null : new RatingWrapper(rating);
            Playback playback = state.getPlayback();
            local.mode = playback == null ? null : new PlaybackWrapper(playback);
            UriResolver uriResolver = state.getUriResolver();
            local.uriSource = uriResolver == null ? null : new UriResolverWrapper(uriResolver);
            Filter filter = state.getFilter();
            local.filterCallback = filter == null ? null : new FilterWrapper(filter);
            Options options = state.getOptions();
            local.icons = options == null ? null : new OptionsWrapper(options);

            // Indices 0, 1 and 2 are stored as the main, sub and notification callback; a null at
            // any index leaves that slot unset.
            RemoteCallback mainCallback = state.getCallback(0);
            if (mainCallback != null) {
                // The key is getId(), as mergeRemoteCallbacks keys its entries.
                local.putMainCallback(mainCallback.getId(), wrapRemoteCallback(mainCallback));
            }
            RemoteCallback subCallback = state.getCallback(1);
            if (subCallback != null) {
                local.putSubCallback(subCallback.getId(), wrapRemoteCallback(subCallback));
            }
            RemoteCallback notificationCallback = state.getCallback(2);
            if (notificationCallback != null) {
                local.putNotificationCallback(notificationCallback.getId(), wrapRemoteCallback(notificationCallback));
            }

            mergeRemoteCallbacks(local, state, Channel.MAIN);
            mergeRemoteCallbacks(local, state, Channel.SUB);
            mergeRemoteCallbacks(local, state, Channel.NOTIFICATION);

            // The count is requested again on every pass. Null items are skipped, so local
            // positions close up: remote items A, null, B become local entries 0 and 1.
            for (int i = 0; i < state.getQueueItemCount(); i++) {
                QueueItem item = state.getQueueItem(i);
                if (item != null) {
                    local.addEntry(new QueueItemWrapper(item));
                }
            }

            return local;
        } catch (RemoteException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads every callback the view lists for one channel into a SparseArray keyed by getId, then
     * merges it into the matching local list while holding that list's lock. A RemoteException
     * while reading propagates to the caller; anything thrown during the merge is printed and
     * swallowed, leaving the list as mergeCallbacks left it. Two callbacks with the same id keep
     * only the later, since put replaces an existing key.
     */
    public static void mergeRemoteCallbacks(SessionState local, SessionView state, Channel channel) throws RemoteException {
        SparseArray<Callback> callbacks = new SparseArray<>();
        // channel.ordinal() is the number sent to the view, so reordering Channel's constants
        // changes which remote list is read; the count is requested again on every pass.
        for (int i = 0; i < state.getCallbackCount(channel.ordinal()); i++) {
            RemoteCallback callback = state.getCallbackAt(channel.ordinal(), i);
            if (callback != null) {
                callbacks.put(callback.getId(), wrapRemoteCallback(callback));
            }
        }

        try {
            // A channel other than these three collects the callbacks and then drops them.
            if (channel == Channel.MAIN) {
                // Holding the list's monitor keeps any code that synchronizes on the same list
                // from seeing it half merged.
                synchronized (local.mainCallbacks) {
                    local.mergeCallbacks(local.mainCallbacks, callbacks);
                }
            } else if (channel == Channel.SUB) {
                synchronized (local.subCallbacks) {
                    local.mergeCallbacks(local.subCallbacks, callbacks);
                }
            } else if (channel == Channel.NOTIFICATION) {
                synchronized (local.notificationCallbacks) {
                    local.mergeCallbacks(local.notificationCallbacks, callbacks);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adapts a remote callback to a local ItemListener whose every event is forwarded on the
     * caller's thread. A RemoteException is printed and the event dropped, so the local caller
     * never learns that delivery failed and later events are still attempted.
     */
    public static Callback wrapRemoteCallback(final RemoteCallback callback) {
        if (callback == null) {
            return null;
        }

        return new ItemListener() {
            @Override
            public void onPrepare(MediaItem item) {
                try {
                    callback.onPrepare(item);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onStart(MediaItem item) {
                try {
                    callback.onStart(item);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onRetry(MediaItem item, ErrorInfo error) {
                try {
                    callback.onRetry(item, error);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailed(MediaItem item, ErrorInfo error) {
                try {
                    callback.onFailed(item, error);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPause(MediaItem item) {
                try {
                    callback.onPause(item);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onProgress(MediaItem item) {
                try {
                    callback.onProgress(item);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onWaiting(MediaItem item) {
                try {
                    callback.onWaiting(item);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(MediaItem item, ErrorInfo error) {
                try {
                    callback.onError(item, error);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onCanceled(MediaItem item) {
                try {
                    callback.onCanceled(item);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onSuccess(MediaItem item) {
                try {
                    callback.onSuccess(item);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFirstStart(MediaItem item) {
                try {
                    callback.onFirstStart(item);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinished(MediaItem item) {
                try {
                    callback.onFinished(item);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Adapts a remote notifier; a failed show is printed and ignored, while getText then answers
     * null and isEnabled false, values callers cannot tell apart from real answers.
     */
    public static Notifier wrapRemoteNotifier(final NotifierStub stub) {
        if (stub == null) {
            return null;
        }

        return new Notifier() {
            @Override
            public void show(int sessionID, MediaItem item, String controlKey, String path) {
                try {
                    stub.show(sessionID, item, controlKey, path);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public String getText() {
                try {
                    return stub.getText();
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            public boolean isEnabled(boolean tag) {
                try {
                    return stub.isEnabled(tag);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
                return false;
            }
        };
    }

    /**
     * Paired with wrapRemoteFilter: this one exposes a local filter remotely through FilterStub,
     * that one adapts a remote filter through FilterWrapper.
     */
    public static Filter wrapLocalFilter(final FilterCallback filter) {
        if (filter == null) {
            return null;
        }

        return new FilterStub(filter);
    }

    public static FilterCallback wrapRemoteFilter(final Filter filter) {
        if (filter == null) {
            return null;
        }

        return new FilterWrapper(filter);
    }

    /**
     * The stub calls the local listener on the thread that delivers the remote call, with no
     * posting to the main looper and no catch around it.
     */
    public static ProgressListener wrapLocalProgress(final ProgressCallback progress) {
        if (progress == null) {
            return null;
        }

        return new ProgressListener.Stub() {
            @Override
            public void onProgressChanged(int lastProgress, int currentProgress) {
                progress.onProgressChanged(lastProgress, currentProgress);
            }
        };
    }

    /**
     * A failed remote update is printed and dropped, and the next call tries again.
     */
    public static ProgressCallback wrapRemoteProgress(final ProgressListener listener) {
        if (listener == null) {
            return null;
        }

        return new ProgressCallback() {
            @Override
            public void onProgressChanged(int lastProgress, int currentProgress) {
                try {
                    listener.onProgressChanged(lastProgress, currentProgress);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Same as constructing UriResolverWrapper directly, except that null maps to null.
     */
    public static UriSource wrapRemoteUriResolver(final UriResolver resolver) {
        if (resolver == null) {
            return null;
        }

        return new UriResolverWrapper(resolver);
    }

    /**
     * Exposes a local callback as a remote one; when mainThread is set, calls are posted to the main looper.
     */
    public static RemoteCallback wrapLocalCallback(final Callback callback, final boolean mainThread) {
        if (callback == null) {
            return null;
        }

        return new RemoteCallback.Stub() {
            @Override
            public void onPrepare(final MediaItem item) {
                // Only callbacks that are ItemListener instances receive onPrepare; for any other
                // Callback the event is ignored, posted or not.
                if (callback instanceof ItemListener) {
                    if (mainThread) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((ItemListener) callback).onPrepare(item);
                            }
                        });
                    } else {
                        ((ItemListener) callback).onPrepare(item);
                    }
                }
            }

            @Override
            public void onProgress(final MediaItem item) {
                // Every event from here on follows this pattern: with mainThread the call is
                // queued on mainHandler and returns at once, so the local callback runs later on
                // the main thread in posting order; without it the callback runs on the calling
                // thread before this returns. Item and error are captured final so the Runnable
                // can use them.
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(item);
                        }
                    });
                } else {
                    callback.onProgress(item);
                }
            }

            @Override
            public void onError(final MediaItem item, final ErrorInfo error) {
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(item, error);
                        }
                    });
                } else {
                    callback.onError(item, error);
                }
            }

            @Override
            public void onPause(final MediaItem item) {
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPause(item);
                        }
                    });
                } else {
                    callback.onPause(item);
                }
            }

            @Override
            public void onCanceled(final MediaItem item) {
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCanceled(item);
                        }
                    });
                } else {
                    callback.onCanceled(item);
                }
            }

            @Override
            public void onWaiting(final MediaItem item) {
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onWaiting(item);
                        }
                    });
                } else {
                    callback.onWaiting(item);
                }
            }

            // Wrapping the same local callback twice gives the same id. mergeRemoteCallbacks relies
            // on this id as its key.
            @Override
            public int getId() {
                // Distinct callbacks with equal hashCode values share an id, so in
                // mergeRemoteCallbacks the later one replaces the earlier.
                return callback.hashCode();
            }

            @Override
            public void onFailed(final MediaItem item, final ErrorInfo error) {
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(item, error);
                        }
                    });
                } else {
                    callback.onFailed(item, error);
                }
            }

            @Override
            public void onFirstStart(final MediaItem item) {
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFirstStart(item);
                        }
                    });
                } else {
                    callback.onFirstStart(item);
                }
            }

            @Override
            public void onFinished(final MediaItem item) {
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinished(item);
                        }
                    });
                } else {
                    callback.onFinished(item);
                }
            }

            @Override
            public void onStart(final MediaItem item) {
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart(item);
                        }
                    });
                } else {
                    callback.onStart(item);
                }
            }

            @Override
            public void onRetry(final MediaItem item, final ErrorInfo error) {
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRetry(item, error);
                        }
                    });
                } else {
                    callback.onRetry(item, error);
                }
            }

            @Override
            public void onSuccess(final MediaItem item) {
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(item);
                        }
                    });
                } else {
                    callback.onSuccess(item);
                }
            }
        };
    }

    /**
     * Paired with wrapRemoteUriResolver; the stub answers resolveUri from the local source.
     */
    public static UriResolver wrapLocalUriResolver(final UriSource source) {
        if (source == null) {
            return null;
        }

        return new UriResolverStub(source);
    }

    /**
     * Each call goes straight to the local notifier on the thread that delivers it, with no catch,
     * so an exception from the local notifier propagates out of the stub method.
     */
    public static NotifierStub wrapLocalNotifier(final Notifier notifier) {
        if (notifier == null) {
            return null;
        }

        return new NotifierStub.Stub() {
            @Override
            public void show(int sessionID, MediaItem item, String controlKey, String path) {
                notifier.show(sessionID, item, controlKey, path);
            }

            @Override
            public String getText() {
                return notifier.getText();
            }

            @Override
            public boolean isEnabled(boolean tag) {
                return notifier.isEnabled(tag);
            }
        };
    }

    /**
     * Exposes a local SessionState as a remote SessionView. Every getter reads the state's current
     * field at call time, and each interface getter builds a new wrapper per call, so repeated
     * calls return distinct objects.
     */
    public static SessionView wrapSessionView(final SessionState state) {
        if (state == null) {
            return null;
        }

        return new SessionView.Stub() {
            // The item is returned as stored, without a wrapper.
            @Override
            public MediaItem getItem() {
                return state.item;
            }

            @Override
            public int getCallbackCount(int channel) {
                // toChannel maps the wire number back to a channel; a null list counts as zero
                // callbacks.
                SparseArray<Callback> callbacks = state.getCallbacks(CommonUtils.toChannel(channel));
                if (callbacks == null) {
                    return 0;
                } else {
                    synchronized (callbacks) {
                        return callbacks.size();
                    }
                }
            }

            @Override
            public RemoteCallback getCallbackAt(int channel, int index) {
                // Positions follow the SparseArray's ascending key order, not insertion order, and
                // shift whenever ids are added or removed, so an index from an earlier
                // getCallbackCount may now name another callback or none.
                SparseArray<Callback> callbacks = state.getCallbacks(CommonUtils.toChannel(channel));
                Callback callback = null;
                // A negative or past-the-end index leaves callback null, and wrapLocalCallback
                // turns that into a null result.
                if (callbacks != null && index >= 0) {
                    synchronized (callbacks) {
                        if (index < callbacks.size()) {
                            callback = callbacks.get(callbacks.keyAt(index));
                        }
                    }
                }
                // Events are posted to the main looper for every channel except 1, which runs them
                // on the calling thread; e.g. channels 0 and 2 get posting wrappers.
                return wrapLocalCallback(callback, channel != 1);
            }

            @Override
            public PlayerInfo getPlayerInfo() {
                SessionInfo info = state.sessionInfo;
                return info == null ? null : new SessionInfoWrapper(info);
            }

            @Override
            public RemoteCallback getCallback(int channel) {
                // Same main-thread rule as getCallbackAt; a null entry returns null.
                return wrapLocalCallback(state.channelCallbacks.get(CommonUtils.toChannel(channel)), channel != 1);
            }

            @Override
            public NotifierStub getNotifier() {
                return wrapLocalNotifier(state.notifier);
            }

            @Override
            public Filter getFilter() {
                FilterCallback filter = state.filterCallback;
                // Equivalent to wrapLocalFilter; a new stub is made on every call.
                return filter == null ? null : new FilterStub(filter);
            }

            @Override
            public Queue getQueue() {
                QueueImpl queue = state.queueImpl;
                return queue == null ? null : new QueueImplWrapper(queue);
            }

            @Override
            public Extras getExtras() {
                Controls controls = state.controls;
                return controls == null ? null : new ControlsWrapper(controls);
            }

            @Override
            public Rating getRating() {
                Attributes attributes = state.attributes;
                return attributes == null ? null : new AttributesWrapper(attributes);
            }

            @Override
            public Options getOptions() {
                Icons icons = state.icons;
                return icons == null ? null : new IconsWrapper(icons);
            }

            @Override
            public Playback getPlayback() {
                Mode mode = state.mode;
                return mode == null ? null : new ModeWrapper(mode);
            }

            @Override
            public Metadata getMetadata() {
                Volume volume = state.volume;
                return volume == null ? null : new VolumeWrapper(volume);
            }

            @Override
            public UriResolver getUriResolver() {
                UriSource source = state.uriSource;
                return source == null ? null : new UriResolverStub(source);
            }

            @Override
            public int getQueueItemCount() {
                // Read without locking entries, so getQueueItem must tolerate a position that has
                // since fallen past the end; it returns null for one.
                return state.entries.size();
            }

            @Override
            public QueueItem getQueueItem(int position) {
                QueueEntry entry = null;
                // The size check and get run under one lock, so a shrink between them cannot
                // happen for writers that lock entries too.
                synchronized (state.entries) {
                    if (position < state.entries.size()) {
                        entry = state.entries.get(position);
                    }
                }
                return entry == null ? null : new QueueEntryWrapper(entry);
            }
        };
    }
}

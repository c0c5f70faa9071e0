package evrato;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The local side of one item's session: the item, its parts, its callbacks per channel and its
 * queue entries. RemoteBridge serves it over binder and rebuilds it from there.
 */
public class SessionState {
    public MediaItem item;
    public SessionInfo sessionInfo;
    public Notifier notifier;
    public QueueImpl queueImpl;
    public Controls controls;
    public Volume volume;
    public Attributes attributes;
    public Mode mode;
    public UriSource uriSource;
    public FilterCallback filterCallback;
    public Icons icons;

    public final SparseArray<Callback> mainCallbacks = new SparseArray<>();
    public final SparseArray<Callback> subCallbacks = new SparseArray<>();
    public final SparseArray<Callback> notificationCallbacks = new SparseArray<>();
    /** The single callback of each channel; it is also kept in that channel's list. */
    public final Map<Channel, Callback> channelCallbacks = new EnumMap<>(Channel.class);

    public final List<QueueEntry> entries = new ArrayList<>();

    public void putMainCallback(int key, Callback callback) {
        putCallback(Channel.MAIN, key, callback);
    }

    public void putSubCallback(int key, Callback callback) {
        putCallback(Channel.SUB, key, callback);
    }

    public void putNotificationCallback(int key, Callback callback) {
        putCallback(Channel.NOTIFICATION, key, callback);
    }

    private void putCallback(Channel channel, int key, Callback callback) {
        SparseArray<Callback> callbacks = getCallbacks(channel);
        synchronized (callbacks) {
            callbacks.put(key, callback);
        }
        channelCallbacks.put(channel, callback);
    }

    /** Puts every entry of source into target; an entry with the same key is replaced. */
    public void mergeCallbacks(SparseArray<Callback> target, SparseArray<Callback> source) {
        for (int i = 0; i < source.size(); i++) {
            target.put(source.keyAt(i), source.valueAt(i));
        }
    }

    /** The list of a channel, or null for no channel. */
    public SparseArray<Callback> getCallbacks(Channel channel) {
        if (channel == Channel.MAIN) {
            return mainCallbacks;
        } else if (channel == Channel.SUB) {
            return subCallbacks;
        } else if (channel == Channel.NOTIFICATION) {
            return notificationCallbacks;
        }
        return null;
    }

    public void addEntry(QueueEntry entry) {
        synchronized (entries) {
            entries.add(entry);
        }
    }
}

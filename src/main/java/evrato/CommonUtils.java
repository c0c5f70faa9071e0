package evrato;

import android.util.SparseArray;

/**
 * Helpers shared by the bridge and the remover.
 */
public final class CommonUtils {

    /** The channel whose ordinal is sent over binder, or null for an unknown number. */
    public static Channel toChannel(int ordinal) {
        for (Channel channel : Channel.values()) {
            if (channel.ordinal() == ordinal) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Deletes the item's finished and temporary files. With notify, every callback of the item's
     * registered session hears onCanceled.
     */
    public static void cleanUp(MediaItem item, boolean notify) {
        item.getTargetFile().delete();
        item.getTempFile().delete();
        if (!notify) {
            return;
        }
        SessionState session = TaskRegistry.get(item.id);
        if (session == null) {
            return;
        }
        for (Channel channel : Channel.values()) {
            SparseArray<Callback> callbacks = session.getCallbacks(channel);
            synchronized (callbacks) {
                for (int i = 0; i < callbacks.size(); i++) {
                    callbacks.valueAt(i).onCanceled(item);
                }
            }
        }
    }
}

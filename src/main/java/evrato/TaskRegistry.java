package evrato;

import android.util.SparseArray;

/**
 * The sessions of the items that have one, by item id.
 */
public final class TaskRegistry {
    private static final SparseArray<SessionState> sessions = new SparseArray<>();

    public static synchronized void put(int id, SessionState session) {
        sessions.put(id, session);
    }

    public static synchronized SessionState get(int id) {
        return sessions.get(id);
    }

    public static synchronized void remove(int id) {
        sessions.remove(id);
    }
}

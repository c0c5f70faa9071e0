package evrato;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the stored items and the tasks that work on them, by item id.
 */
public class ItemManager {
    public final ItemDatabase database;
    public final SparseArray<Task> runningTasks = new SparseArray<>();
    public final SparseArray<Task> pendingTasks = new SparseArray<>();
    /** Ids of the items in work, in the order they came in. */
    public final List<Integer> activeIds = new ArrayList<>();

    public ItemManager(Context context) {
        database = new ItemDatabase(context);
    }

    /** Stops running the item's task; the task waits among the pending ones. */
    public synchronized void pause(int id) {
        Task task = runningTasks.get(id);
        if (task != null) {
            runningTasks.remove(id);
            pendingTasks.put(id, task);
        }
    }
}

/*
 * Removes one item by id: pauses it, cleans up and releases the stored item, deletes its database
 * records, then drops the id from the owner's task maps, active ids and TaskRegistry.
 */
package evrato;

import android.database.sqlite.SQLiteException;

public class RemoveTask
        implements Runnable {
    public final boolean notify;
    public final int id;
    public final ItemManager owner;

    public RemoveTask(ItemManager owner, int id, boolean notify) {
        this.owner = owner;
        this.id = id;
        this.notify = notify;
    }

    @Override
    public void run() {
        this.owner.pause(this.id);

        try {
            MediaItem item = owner.database.query(id);
            if (item != null) {
                CommonUtils.cleanUp(item, notify);
                item.release();
            }
            // A SQLiteException here is printed and the in-memory cleanup still runs.
            try {
                owner.database.delete(id);
                owner.database.removeRecord(item);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
            if (owner.runningTasks.get(id) != null) {
                owner.runningTasks.remove(id);
            }
            if (owner.pendingTasks.get(id) != null) {
                owner.pendingTasks.remove(id);
            }
            // Boxing picks remove(Object), so the id is removed as a value, never as a position.
            owner.activeIds.remove(Integer.valueOf(id));
            TaskRegistry.remove(id);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}

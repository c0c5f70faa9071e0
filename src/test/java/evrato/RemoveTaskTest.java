/*
 * Runs RemoveTask against an ItemManager that storeItem fills with one item of id 1: a row in
 * items and in records, empty target and temp files, a running and a pending task, active ids [1,
 * 5], and a SessionState in TaskRegistry whose main callback records the names of methods called
 * on it. The first test expects every trace of id 1 to be gone and the callback to hear
 * onCanceled. The second drops the records table first, expects the in-memory state to be cleared
 * anyway, and expects the callback to hear nothing in that run.
 */
package evrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoveTaskTest {
    private ItemManager manager;
    private MediaItem item;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void storeItem() throws IOException {
        // TaskRegistry is used statically, so an entry for id 1 left by an earlier test is cleared
        // first.
        TaskRegistry.remove(1);
        manager = new ItemManager(RuntimeEnvironment.getApplication());
        item = new MediaItem();
        item.id = 1;
        item.name = "song.mp3";
        // getTargetFile and getTempFile resolve under this path, so both files are created in the
        // app's files directory.
        item.savePath = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        SQLiteDatabase db = manager.database.getWritableDatabase();
        db.execSQL("INSERT INTO items (_id, name, save_path) VALUES (?, ?, ?)", new Object[]{1, item.name, item.savePath});
        db.execSQL("INSERT INTO records (item_id) VALUES (?)", new Object[]{1});
        // Empty files are enough, because the tests only check that they no longer exist.
        new FileOutputStream(item.getTargetFile()).close();
        new FileOutputStream(item.getTempFile()).close();
        // One no-op task sits in both maps, so removing id 1 must empty each map.
        Task task = () -> { };
        manager.runningTasks.put(1, task);
        manager.pendingTasks.put(1, task);
        // Id 5 has no other state, and the tests check that it is the only id left.
        Collections.addAll(manager.activeIds, 1, 5);
        SessionState session = new SessionState();
        // The proxy records each method name and returns null.
        session.putMainCallback(1, (Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Callback.class}, (proxy, m, args) -> {
                    heard.add(m.getName());
                    return null;
                }));
        TaskRegistry.put(1, session);
    }

    @After
    public void closeDatabase() {
        // Each test builds a new ItemManager, so this test's database is closed here.
        manager.database.close();
    }

    @Test
    public void removesRowRecordsFilesTasksIdAndRegistryEntry() {
        // The third argument is true here. In this run the callback hears onCanceled.
        new RemoveTask(manager, 1, true).run();

        // query returns null once the items row for id 1 is gone.
        assertNull(manager.database.query(1));
        assertEquals(0, DatabaseUtils.queryNumEntries(manager.database.getReadableDatabase(), "records"));
        assertFalse(item.getTargetFile().exists());
        assertFalse(item.getTempFile().exists());
        assertEquals(0, manager.runningTasks.size());
        assertEquals(0, manager.pendingTasks.size());
        assertEquals(Collections.singletonList(5), manager.activeIds);
        assertNull(TaskRegistry.get(1));
        assertEquals(Collections.singletonList("onCanceled"), heard);
    }

    @Test
    public void databaseFailureStillClearsMemoryAndIdsGoByValue() {
        // ids are [1, 5]: removing position 1 would drop 5 and keep id 1
        manager.database.getWritableDatabase().execSQL("DROP TABLE records");

        // The same removal with the third argument false, while the records table no longer
        // exists.
        new RemoveTask(manager, 1, false).run();

        // The items row is still removed even though the records table is missing.
        assertNull(manager.database.query(1));
        assertEquals(0, manager.pendingTasks.size());
        // Exactly [5] remains, so id 1 was removed by value rather than by position.
        assertEquals(Collections.singletonList(5), manager.activeIds);
        assertNull(TaskRegistry.get(1));
        // Nothing reaches the callback in this run.
        assertEquals(Collections.emptyList(), heard);
    }
}

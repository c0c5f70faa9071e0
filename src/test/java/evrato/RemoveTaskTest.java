package evrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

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

    @Before
    public void storeItem() throws IOException {
        TaskRegistry.remove(1);
        manager = new ItemManager(RuntimeEnvironment.getApplication());
        item = new MediaItem();
        item.id = 1;
        item.name = "song.mp3";
        item.savePath = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        manager.database.insert(item);
        ContentValues record = new ContentValues();
        record.put("item_id", 1);
        manager.database.getWritableDatabase().insert("records", null, record);
        new FileOutputStream(item.getTargetFile()).close();
        new FileOutputStream(item.getTempFile()).close();
        Task task = () -> { };
        manager.runningTasks.put(1, task);
        manager.pendingTasks.put(1, task);
        manager.activeIds.addAll(Arrays.asList(1, 5));
        TaskRegistry.put(1, new SessionState());
    }

    @After
    public void closeDatabase() {
        manager.database.close();
    }

    @Test
    public void removesRowRecordsFilesTasksIdAndRegistryEntry() {
        new RemoveTask(manager, 1, true).run();

        SQLiteDatabase db = manager.database.getReadableDatabase();
        assertNull(manager.database.query(1));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "records"));
        assertFalse(item.getTargetFile().exists());
        assertFalse(item.getTempFile().exists());
        assertEquals(0, manager.runningTasks.size());
        assertEquals(0, manager.pendingTasks.size());
        assertEquals(Collections.singletonList(5), manager.activeIds);
        assertNull(TaskRegistry.get(1));
    }

    @Test
    public void databaseFailureStillClearsMemoryAndIdsGoByValue() {
        // id 1 sits at position 0: removing by position would drop 5
        manager.database.getWritableDatabase().execSQL("DROP TABLE records");

        new RemoveTask(manager, 1, false).run();

        assertNull(manager.database.query(1));
        assertEquals(0, manager.pendingTasks.size());
        assertEquals(Collections.singletonList(5), manager.activeIds);
        assertNull(TaskRegistry.get(1));
    }
}

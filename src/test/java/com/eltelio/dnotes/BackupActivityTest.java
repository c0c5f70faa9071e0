/*
 * Runs the backup screen end to end under Robolectric: local backup to files, restore from an
 * imported backup file followed by a restart, export through a share chooser, PIN protection, and
 * the Pro-only automatic backup switches using a test billing client. setUp clears that client,
 * grants storage write permission and seeds one category and one note. tearDown takes the activity
 * through pause, stop and destroy. Backup work runs off the main thread, so the tests poll with
 * waitFor, which sleeps and idles the main looper until a condition holds, rather than checking
 * right after a click.
 */
package com.eltelio.dnotes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.eltelio.dnotes.base.BaseActivity;
import com.eltelio.dnotes.db.BackupSettings;
import com.eltelio.dnotes.db.DatabaseHelper;
import com.eltelio.dnotes.operation.DataOperation;
import com.eltelio.dnotes.service.AutoBackupService;
import com.eltelio.dnotes.task.DataOperationTask;
import com.eltelio.dnotes.util.FileUtils;
import com.eltelio.dnotes.util.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    private Application app;
    private SQLiteDatabase db;
    private ActivityController<BackupActivity> controller;
    private BackupActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The billing client is cleared before each test, so a purchase marked in one test does
        // not make a later screen Pro.
        BillingClient.resetForTest();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        db = DatabaseHelper.getInstance(app).getWritableDatabase();
        insert("categories", "c1", "Work");
        insert("notes", "n1", "Groceries");
    }

    @After
    public void tearDown() {
        // Every test calls start(), so controller is set here; a test that did not would fail in
        // tearDown with a NullPointerException.
        controller.pause().stop().destroy();
    }

    private void start() {
        // setup runs create, start and resume, and the extra idle lets anything posted during
        // those steps run before the test begins.
        controller = Robolectric.buildActivity(BackupActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @Test
    public void localBackupWritesNotesAndCategoriesAndShowsDate() throws Exception {
        start();
        click(R.id.layout_backup_local);
        // The local backup asks for confirmation first, and the date row becomes visible once the
        // backup has finished.
        clickPositive(shownDialog());
        waitFor(() -> activity.findViewById(R.id.layout_last_backup_date_local).getVisibility() == View.VISIBLE);
        File[] backups = FileUtils.getBackupDir().listFiles();
        // One backup folder is expected, holding a text file named after the folder with the
        // serialized notes and categories.
        assertEquals(1, backups.length);
        String json = FileUtils.readText(new File(backups[0], backups[0].getName() + ".txt"));
        assertTrue(json.contains("Groceries") && json.contains("Work"));
        assertTrue(text(R.id.text_backup_last_date_local).startsWith("Last backup: "));
    }

    @Test
    public void restoreFromImportedFileReplacesNotesAndRestartsWithSettings() throws Exception {
        Settings.getInstance(app).putString("backup_google_drive_filename", "kept");
        start();
        boolean[] done = {false};
        // A backup named b1 is made directly through DataOperationTask, so there is a file to
        // restore. The notes table and a setting are then changed, so the restore visibly puts
        // both back.
        new DataOperationTask(new DataOperation(DataOperation.Type.BACKUP, "b1", true, true), false, (ok, data) -> done[0] = ok).execute();
        waitFor(() -> done[0]);
        db.delete("notes", null, null);
        insert("notes", "n2", "Newer");
        Settings settings = Settings.getInstance(app);
        settings.putString("backup_google_drive_filename", "changed");
        settings.putBoolean("restore_settings_restart_required_checked", true);

        click(R.id.layout_restore_local);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<ImportDataFromFileActivity> importer = Robolectric.buildActivity(ImportDataFromFileActivity.class, pick).setup();
        ListView list = importer.get().findViewById(R.id.list_backup_files);
        // Picking the first listed backup finishes the importer with a result intent, which is
        // handed back to the backup screen as its activity result.
        shadowOf(list).performItemClick(0);
        assertTrue(importer.get().isFinishing());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(importer.get()).getResultIntent());
        // A pause and resume of the backup screen follows the result delivery, before the restore
        // confirmation is looked for.
        controller.pause().resume();
        clickPositive(shownDialog());
        // The setting returning to "kept" shows that settings were restored from the backup, and
        // the notes table again holds only Groceries.
        waitFor(() -> "kept".equals(settings.getString("backup_google_drive_filename", null)));
        assertEquals("Groceries", titles());
        assertFalse(settings.getBoolean("restore_settings_restart_required_checked", false));
        // After 1.3 s of looper time, the screen has started StartActivity and finished itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1300));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.dorderix.evrato.activity.StartActivity", restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exportWritesFileAndSharesIt() throws Exception {
        start();
        click(R.id.layout_backup_export_data);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Dropping the last path segment leaves the authority and cache path, so the check does
        // not depend on the generated file name.
        assertEquals("content://com.dhebgdafa.files/cache/", uri.toString().replace(uri.getLastPathSegment(), ""));
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(json.contains("Groceries") && json.contains("Work"));
        }
    }

    @Test
    public void storedPinIsAskedAndWrongPinRunsNothing() throws Exception {
        // With a stored PIN, each protected action first shows a PIN dialog.
        Settings.getInstance(app).putString(BackupSettings.KEY_PIN_CODE, "1234");
        start();
        click(R.id.layout_backup_local);
        // A wrong PIN keeps the same dialog open, and no other dialog replaces it.
        AlertDialog pin = enterPin("0000");
        assertTrue(pin.isShowing());
        assertEquals(pin, ShadowAlertDialog.getLatestAlertDialog());
        pin.dismiss();

        click(R.id.layout_backup_export_data);
        // For export, a wrong PIN starts nothing, while the right PIN closes the dialog and starts
        // the share.
        enterPin("9999");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(enterPin("1234").isShowing());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unpaidProSwitchesStayOffAndIconsOfferUpgrade() throws Exception {
        // Without Pro, a non-zero auto-backup setting is reset to 0 once the screen loads, and
        // both automatic switches stay disabled and unchecked.
        Settings.getInstance(app).putLong(BackupSettings.KEY_LOCAL_AUTO_BACKUP, 5L);
        start();
        waitFor(() -> BackupSettings.getLocalAutoBackupSetting(app) == 0L);
        for (int id : new int[]{R.id.switch_auto_backup_local, R.id.switch_backup_drive_auto_sync}) {
            Switch sw = activity.findViewById(id);
            assertFalse(sw.isEnabled() || sw.isChecked());
        }
        activity.findViewById(R.id.image_local_backup_upgrade_to_pro).performClick();
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upgrade to Pro", shadowOf(upgrade).getTitle().toString());
        // Confirming the upgrade dialog does not make the test billing client report Pro, so the
        // switch stays disabled.
        clickPositive(upgrade);
        assertFalse(activity.isProUser());
        assertFalse(activity.findViewById(R.id.switch_auto_backup_local).isEnabled());
    }

    @Test
    public void paidAutoBackupRunsAndPostsItsEvent() throws Exception {
        start();
        // The purchase is marked after the screen has started, and the idle lets the screen act on
        // the new billing state and enable the switch.
        BillingClient.markPurchasedForTest(BaseActivity.PRO_PRODUCT_ID);
        idle();
        Switch sw = activity.findViewById(R.id.switch_auto_backup_local);
        assertTrue(sw.isEnabled());
        // A bare ACTION_UP touch toggles the switch. The dialog that follows is confirmed, which
        // leaves the switch checked and starts AutoBackupService.
        sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(sw.isChecked());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AutoBackupService.class.getName(), service.getComponent().getClassName());
        // The service is run by hand with the intent that was started. Afterwards the auto-backup
        // date row shows, and the stored setting holds a time later than the current clock.
        Robolectric.buildService(AutoBackupService.class, service).create().startCommand(0, 1);
        waitFor(() -> activity.findViewById(R.id.layout_last_backup_date_local_auto).getVisibility() == View.VISIBLE);
        assertTrue(BackupSettings.getLocalAutoBackupSetting(app) > System.currentTimeMillis());
    }

    /**
     * Types the PIN into the first child of the dialog's custom view and presses the positive
     * button. It returns the dialog so callers can check whether it stayed open.
     */
    private AlertDialog enterPin(String pin) throws Exception {
        AlertDialog dialog = shownDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(pin);
        clickPositive(dialog);
        return dialog;
    }

    /**
     * Waits until the newest AlertDialog exists and is showing, since some dialogs appear only
     * after background work.
     */
    private static AlertDialog shownDialog() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void insert(String table, String uuid, String title) {
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("title", title);
        db.insert(table, null, values);
    }

    private String titles() {
        StringBuilder out = new StringBuilder();
        try (android.database.Cursor c = db.rawQuery("SELECT title FROM notes ORDER BY title", null)) {
            while (c.moveToNext()) {
                // Titles are joined with commas in title order, so a single note gives its bare
                // title.
                out.append(out.length() > 0 ? "," : "").append(c.getString(0));
            }
        }
        return out.toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickPositive(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Polls up to 1000 times, sleeping 10 ms and idling the main looper each round, about 10 s in
     * all. It then asserts the condition, so a timeout fails the test at that assertion.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}

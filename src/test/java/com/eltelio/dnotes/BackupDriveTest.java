/*
 * Exercises the Drive backup, restore and auto-sync paths of BackupActivity under Robolectric
 * against a DriveStandInServer that keeps its files in a temporary directory. setUp writes that
 * server's root URL into Settings before any screen starts, so the app's Drive requests reach it.
 * Each test seeds notes straight into the app database, starts the screen, answers the sign-in and
 * file-picker intents by hand, and clicks through the confirmation and file-name dialogs. The
 * Drive work completes asynchronously, so the helpers poll with waitFor and idle the main looper
 * between checks. The tests then read the files the server wrote to disk.
 */
package com.eltelio.dnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.eltelio.dnotes.base.BaseActivity;
import com.eltelio.dnotes.db.BackupSettings;
import com.eltelio.dnotes.db.DatabaseHelper;
import com.eltelio.dnotes.db.JsonHelperImpl;
import com.eltelio.dnotes.event.AutoSyncCompleteEvent;
import com.eltelio.dnotes.intent.IntentHelper;
import com.eltelio.dnotes.sync.AutoSyncService;
import com.eltelio.dnotes.sync.DriveConstants;
import com.eltelio.dnotes.util.Settings;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.drive.DriveStandInServer;

/** The Drive parts of the backup screen against the Drive stand-in server on localhost. */
@RunWith(RobolectricTestRunner.class)
public class BackupDriveTest {

    /**
     * The one Robolectric application behind the settings, the granted permissions, the
     * package-manager shadow and the database used here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server keeps each file as a metadata file ending in .json, beside a content file with
     * the same name minus that suffix, which is how driveMetadata pairs them.
     */
    private File driveDir;
    private DriveStandInServer server;
    private SQLiteDatabase db;
    /**
     * Only start() sets this, and tearDown calls methods on it, so every test must call start() or
     * tearDown fails with a NullPointerException.
     */
    private ActivityController<BackupActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Clears purchase state, so a Pro purchase marked in one test does not carry over into the
        // next.
        BillingClient.resetForTest();
        // Sticky events are handed to each new subscriber when it registers, so one left by an
        // earlier test would reach this test's screen.
        EventBus.getDefault().removeAllStickyEvents();
        driveDir = Files.createTempDirectory("drive").toFile();
        // The root URL is read back from the server below rather than built here, so the test
        // never needs to know the port given as 0.
        server = new DriveStandInServer(driveDir, 0);
        // This must happen before start(), because the screen reads the Drive root from Settings.
        Settings.getInstance(app).putString(DriveConstants.ROOT_URL_SETTING, server.getRootUrl());
        // Granted up front because no test answers a runtime permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Google sign-in and a file picker are installed
        resolvable(new Intent(GoogleSignInClient.ACTION_SIGN_IN));
        resolvable(IntentHelper.createFileChooserIntent("text/plain", false));
        // This is the same DatabaseHelper singleton the app uses, so rows inserted here are the
        // ones the screen backs up, and rows it restores can be counted here.
        db = DatabaseHelper.getInstance(app).getWritableDatabase();
    }

    @After
    public void tearDown() {
        // Destroyed, the screen leaves the shared EventBus and billing
        controller.pause().stop().destroy();
        server.close();
    }

    /**
     * Registers a ResolveInfo from another package for the intent, so a package-manager lookup for
     * it finds a handler.
     */
    private void resolvable(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.other";
        info.activityInfo.name = "Other";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Polls at most 1000 times, 10 ms apart, which is about 10 seconds, and idles the main looper
     * each round so posted callbacks run. The check after the loop turns a timeout into a failed
     * assertion instead of a silent return.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * The uuid comes from the title, so "Milk" gets "Milk-uuid". Two notes with the same title
     * therefore share a uuid.
     */
    private void note(String title) {
        db.execSQL("INSERT INTO notes (uuid, title) VALUES (?, ?)", new Object[]{title + "-uuid", title});
    }

    /**
     * setup() takes the activity through create, start and resume. The controller is kept for
     * tearDown.
     */
    private BackupActivity start() {
        controller = Robolectric.buildActivity(BackupActivity.class).setup();
        return controller.get();
    }

    /** Answers the sign-in screen the client opened with the chosen account. */
    private static void answerSignIn(Activity activity) throws InterruptedException {
        // This call removes the recorded intent, so each sign-in must be answered exactly once. If
        // no activity was started for a result, the next line throws.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        // Returns RESULT_OK with the account name extra. The idle below lets the screen handle
        // that result before the test goes on.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the latest dialog is a different instance from previous and is showing. Passing
     * null accepts any showing dialog, while passing the dialog just answered skips it even if it
     * is still recorded as the latest.
     */
    private static AlertDialog waitForDialog(AlertDialog previous) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling after the click lets whatever the click posted run before the next wait begins.
     */
    private static void positive(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the Drive backup and names its file. */
    private static void confirmBackup(String fileName) throws InterruptedException {
        AlertDialog confirmation = waitForDialog(null);
        positive(confirmation);
        // The name dialog is found by waiting for a dialog other than the confirmation just
        // answered.
        AlertDialog nameDialog = waitForDialog(confirmation);
        input(nameDialog).setText(fileName);
        positive(nameDialog);
    }

    private static EditText input(AlertDialog dialog) {
        View view = shadowOf(dialog).getView();
        // The dialog's custom view is either the EditText itself or a ViewGroup whose first child
        // is the EditText. Any other layout throws ClassCastException.
        return (EditText) (view instanceof EditText ? view : ((ViewGroup) view).getChildAt(0));
    }

    /** Each file the stand-in keeps: its metadata JSON and its content. */
    private List<String> driveMetadata() {
        List<String> all = new ArrayList<>();
        // Only metadata files match the filter. For "abc.json" the content file is "abc", and
        // joining both texts lets one contains() check cover the name and the content together.
        for (File f : driveDir.listFiles((d, n) -> n.endsWith(".json"))) {
            try {
                all.add(Files.readString(f.toPath()) + Files.readString(new File(driveDir, f.getName().replace(".json", "")).toPath()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return all;
    }

    /**
     * This row becomes visible once a Drive backup completes, which the backup tests use as their
     * signal.
     */
    private static boolean lastDriveBackupShown(Activity activity) {
        return activity.findViewById(R.id.layout_last_backup_date_drive).getVisibility() == View.VISIBLE;
    }

    @Test
    public void driveBackupSignsInCreatesFolderUploadsAndThenUpdatesTheSameFile() throws Exception {
        note("Milk");
        BackupActivity activity = start();
        activity.findViewById(R.id.layout_backup_drive).performClick();
        // The first click leads to the sign-in intent, which must be answered before any dialog
        // appears.
        answerSignIn(activity);
        // A quote and a backslash in the name must be escaped in the Drive query
        confirmBackup("Bob's \\ notes");
        // Polls until the last-backup row is visible, the sign that the upload completed.
        waitFor(() -> lastDriveBackupShown(activity));
        String files = driveMetadata().toString();
        // Two files: the folder and the backup file.
        assertEquals(2, driveMetadata().size());
        // JSON writes the single backslash in the chosen name as two, and ".txt" is added to the
        // name the user typed.
        assertTrue(files.contains("\"name\":\"Notes\"") && files.contains("Bob's \\\\ notes.txt") && files.contains("Milk"));

        note("Eggs");
        activity.findViewById(R.id.layout_backup_drive).performClick();
        // No sign-in is answered on this second run. The test expects the confirmation dialog
        // directly after idling.
        shadowOf(Looper.getMainLooper()).idle();
        confirmBackup("Bob's \\ notes");
        // The last-backup row is already visible from the first run, so the hidden progress bar is
        // the signal that this upload completed.
        waitFor(() -> !activity.findViewById(R.id.progress_bar_backup).isShown());
        assertTrue(driveMetadata().toString().contains("Eggs"));
        // There are still two files, so the second upload updated the existing file of that name
        // instead of adding a new one.
        assertEquals(2, driveMetadata().size());
    }

    @Test
    public void driveRestoreRestoresThePickedFile() throws Exception {
        note("Milk");
        BackupActivity activity = start();
        File picked = new File(app.getCacheDir(), "picked.txt");
        // The export is taken while only "Milk" exists. The notes are then changed so the
        // restore's effect can be seen: "Milk" should come back and "Other" should go.
        Files.writeString(picked.toPath(), new JsonHelperImpl().createExport(false).toJson());
        db.execSQL("DELETE FROM notes");
        note("Other");

        activity.findViewById(R.id.layout_restore_drive).performClick();
        // The picker is started asynchronously after the click, so the test polls for it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Confirms the restore dialog that follows the pick.
        positive(waitForDialog(null));
        waitFor(() -> count("Milk") == 1);
        // "Other" is gone, so the restore replaced the current notes instead of merging with them.
        assertEquals(0, count("Other"));
        // The result code the screen sets on itself after the restore. The auto-sync test expects
        // the same value.
        assertEquals(1010, shadowOf(activity).getResultCode());
    }

    private long count(String title) {
        return DatabaseUtils.queryNumEntries(db, "notes", "title = ?", new String[]{title});
    }

    @Test
    public void paidAutoSyncRunsAndPostsItsStickyEvent() throws Exception {
        // Marked before start() so the screen sees the Pro purchase. The switch is then awaited
        // until it becomes enabled.
        BillingClient.markPurchasedForTest(BaseActivity.PRO_PRODUCT_ID);
        note("Milk");
        BackupActivity activity = start();
        View autoSync = activity.findViewById(R.id.switch_backup_drive_auto_sync);
        waitFor(autoSync::isEnabled);
        // The switch is toggled through a single ACTION_UP touch event at (0, 0). In this test
        // that leads to a confirmation dialog and then to the sign-in.
        autoSync.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        positive(waitForDialog(null));
        answerSignIn(activity);

        // Robolectric only records started services, so the test builds AutoSyncService from the
        // recorded intent and runs startCommand itself, with flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoSyncService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AutoSyncService.class, started).create().startCommand(0, 1);
        waitFor(() -> activity.findViewById(R.id.text_backup_last_date_drive_auto_sync).getVisibility() == View.VISIBLE);
        String drive = driveMetadata().toString();
        // The sync file on Drive carries the fixed sync name and the note's content.
        assertTrue(drive.contains(DriveConstants.SYNC_FILE_NAME) && drive.contains("Milk"));
        assertTrue(BackupSettings.getDriveAutoSyncSetting(app) != 0);
        assertEquals(1010, shadowOf(activity).getResultCode());
        // No AutoSyncCompleteEvent is left sticky once the screen has shown the sync date.
        assertNull(EventBus.getDefault().getStickyEvent(AutoSyncCompleteEvent.class));
    }

    @Test
    public void driveErrorsReachTheScreen() throws Exception {
        BillingClient.markPurchasedForTest(BaseActivity.PRO_PRODUCT_ID);
        BackupActivity activity = start();
        activity.findViewById(R.id.layout_backup_drive).performClick();
        answerSignIn(activity);
        // The server goes away: the failed folder lookup reports the backup failed
        server.close();
        confirmBackup("notes");
        // Polls until the toast text matches the backup_failed string.
        waitFor(() -> activity.getString(R.string.backup_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(lastDriveBackupShown(activity));
        assertFalse(activity.findViewById(R.id.progress_bar_backup).isShown());

        // Signed out once the sync started, it fails with an auth error the user can resolve: the
        // sign-in opens again and auto sync is switched off
        CompoundButton autoSync = activity.findViewById(R.id.switch_backup_drive_auto_sync);
        // Checking the switch directly records a start of AutoSyncService, which is picked up
        // below with getNextStartedService.
        autoSync.setChecked(true);
        // Clearing these preferences is how the test signs the account out before the sync runs.
        app.getSharedPreferences("gms_sign_in_standin", 0).edit().clear().commit();
        Robolectric.buildService(AutoSyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The sign-in intent is started asynchronously once the sync fails.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertFalse(autoSync.isChecked());
    }
}

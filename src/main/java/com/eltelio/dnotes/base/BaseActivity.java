package com.eltelio.dnotes.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.eltelio.dnotes.R;
import com.eltelio.dnotes.db.BackupSettings;
import com.eltelio.dnotes.event.ProPurchaseSuccessEvent;
import com.eltelio.dnotes.event.ProPurchasesUpdatedEvent;
import com.eltelio.dnotes.pro.ProFeature;
import com.eltelio.dnotes.pro.ProSection;
import com.eltelio.dnotes.util.FileUtils;
import com.eltelio.dnotes.util.Logger;

import com.eltelio.dnotes.clean.presentation.util.injection.ViewAttacher;
import com.eltelio.dnotes.db.DatabaseHelper;
import com.eltelio.dnotes.util.Analytics;
import com.eltelio.dnotes.util.Settings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Base of the notes screens: the ViewAttacher hands the screen its settings, analytics, database
 * and event bus, then the content view is set from the screen's layout id.
 */
public abstract class BaseActivity extends Activity {

    /** The one in-app product: D Notes Pro. */
    public static final String PRO_PRODUCT_ID = "dnotes_pro";

    /** Told whether a permission asked for with requestPermission was granted. */
    public interface PermissionCallback {

        void onResult(boolean isGranted);
    }

    protected Settings settings;
    private Analytics analytics;
    private DatabaseHelper database;
    private EventBus eventBus;
    private BillingClient billingClient;
    private final android.util.SparseArray<PermissionCallback> permissionCallbacks = new android.util.SparseArray<>();
    private int nextPermissionRequestCode = 1;

    protected abstract int getLayoutResId();

    public abstract void applyPresentation(ViewAttacher viewAttacher);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyPresentation(new ViewAttacher(this));
        setContentView(getLayoutResId());
        FileUtils.init(this);
        billingClient = BillingClient.startConnection((responseCode, purchasedProducts) -> runOnUiThread(() -> {
            if (responseCode == BillingClient.OK) {
                if (purchasedProducts.contains(PRO_PRODUCT_ID)) {
                    eventBus.post(new ProPurchaseSuccessEvent());
                }
                eventBus.post(new ProPurchasesUpdatedEvent());
            } else {
                Toast.makeText(this, R.string.upgrade_not_available, Toast.LENGTH_LONG).show();
            }
        }));
        // EventBus refuses classes without subscribers, so only screens that have some register
        if (hasSubscribers()) {
            eventBus.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        billingClient.endConnection();
        super.onDestroy();
    }

    private boolean hasSubscribers() {
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    public boolean isProUser() {
        return billingClient.isPurchased(PRO_PRODUCT_ID);
    }

    /** Offers the Pro upgrade for a feature; the purchase goes through billing. */
    public void showProUpgrade(ProSection section, ProFeature feature) {
        analytics.logEvent(getClass().getSimpleName(), "pro_upgrade", section + "_" + feature);
        int message = feature == ProFeature.BACKUP_CLOUD_SYNC ? R.string.upgrade_to_pro_backup_cloud_sync : R.string.upgrade_to_pro_backup_local_auto;
        new AlertDialog.Builder(this)
                .setTitle(R.string.upgrade_to_pro)
                .setMessage(message)
                .setPositiveButton(R.string.upgrade, (dialog, which) -> billingClient.launchBillingFlow(this, PRO_PRODUCT_ID))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Runs the callback at once when the permission is held, else after the user's answer. */
    public void requestPermission(String permission, PermissionCallback callback) {
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onResult(true);
            return;
        }
        int requestCode = nextPermissionRequestCode++;
        permissionCallbacks.put(requestCode, callback);
        requestPermissions(new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback callback = permissionCallbacks.get(requestCode);
        if (callback != null) {
            permissionCallbacks.remove(requestCode);
            callback.onResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Clears the app settings, keeping only the ones a restore has just staged; they are written
     * to disk at once, so they survive the restart that follows.
     */
    public void clearAppSettings() {
        File restored = FileUtils.getPendingSettingsFile();
        String json = restored.exists() ? FileUtils.readText(restored) : null;
        try {
            BackupSettings.replaceSettings(this, json != null ? json : "{}");
        } catch (org.json.JSONException e) {
            Logger.error(getClass().getSimpleName(), "Could not apply restored settings", e);
        }
        restored.delete();
    }

    /** Called by the ViewAttacher with what the screen uses. */
    public void attachServices(Settings settings, Analytics analytics, DatabaseHelper database, EventBus eventBus) {
        this.settings = settings;
        this.analytics = analytics;
        this.database = database;
        this.eventBus = eventBus;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public SQLiteDatabase getDatabase() {
        return database.getWritableDatabase();
    }

    public EventBus getEventBus() {
        return eventBus;
    }
}

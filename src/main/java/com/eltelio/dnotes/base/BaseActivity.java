package com.eltelio.dnotes.base;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.eltelio.dnotes.clean.presentation.util.injection.ViewAttacher;
import com.eltelio.dnotes.db.DatabaseHelper;
import com.eltelio.dnotes.util.Analytics;
import com.eltelio.dnotes.util.Settings;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the notes screens: the ViewAttacher hands the screen its settings, analytics, database
 * and event bus, then the content view is set from the screen's layout id.
 */
public abstract class BaseActivity extends Activity {

    protected Settings settings;
    private Analytics analytics;
    private DatabaseHelper database;
    private EventBus eventBus;

    protected abstract int getLayoutResId();

    public abstract void applyPresentation(ViewAttacher viewAttacher);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyPresentation(new ViewAttacher(this));
        setContentView(getLayoutResId());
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

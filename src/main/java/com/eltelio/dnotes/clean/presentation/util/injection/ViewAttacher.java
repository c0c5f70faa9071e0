/*
 * Gathers the app-wide services once in the constructor and hands them to a BaseActivity through
 * attach, which calls its attachServices so the screen can keep them for its getters.
 */
package com.eltelio.dnotes.clean.presentation.util.injection;

import android.content.Context;

import com.eltelio.dnotes.base.BaseActivity;
import com.eltelio.dnotes.db.DatabaseHelper;
import com.eltelio.dnotes.util.Analytics;
import com.eltelio.dnotes.util.Settings;

import org.greenrobot.eventbus.EventBus;

/**
 * Hands a screen the app-wide objects it works with: settings, analytics, database and event bus.
 */
public class ViewAttacher {

    private final Settings settings;
    private final Analytics analytics;
    private final DatabaseHelper database;
    private final EventBus eventBus;

    /**
     * Each ViewAttacher makes its own Analytics, while the database is DatabaseHelper's shared
     * helper and the bus is EventBus's process-wide default, so all screens post to and subscribe
     * on one bus.
     */
    public ViewAttacher(Context context) {
        this.settings = Settings.getInstance(context);
        this.analytics = new Analytics();
        this.database = DatabaseHelper.getInstance(context);
        this.eventBus = EventBus.getDefault();
    }

    public void attach(BaseActivity activity) {
        activity.attachServices(settings, analytics, database, eventBus);
    }
}

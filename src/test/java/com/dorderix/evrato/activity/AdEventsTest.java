/*
 * Robolectric tests of the ad events (create, timer, switch back to the front, rotation) and of
 * the rules of StartActivity.showAdFromConfig. setUp first calls WrapperState.reset and then
 * parses a config. In it, adEventScore offers the entries F, E, O, N and Z. All five start
 * GDTFullVideoActivity, but they differ by a global interval or an owner rule. Each test drives
 * activities through ActivityController or calls show. It then reads which activity was started
 * from the shadow's queue of started intents. MISC fields such as lastAdTime, adFreeUntil and
 * handlers are static and are set or checked directly.
 */
package com.dorderix.evrato.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import com.dorderix.evrato.utils.MISC;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/** W5: ads on screen events, and the rules of showAdFromConfig. */
@RunWith(RobolectricTestRunner.class)
public class AdEventsTest {
    /**
     * A is left open on purpose: each use appends an activity's simple name and a closing quote,
     * as in A + "GDTFullVideoActivity'". MAIN is MainActivity's full name in quotes, used as a key
     * of the owner and exceptOwner maps.
     */
    static final String A = "{activity:'com.dorderix.evrato.activity.";
    static final String MAIN = "'com.dorderix.evrato.activity.MainActivity'";

    @Before
    public void setUp() {
        WrapperState.reset();
        // F holds ads back for globalInterval 60000 ms. E has exceptOwner on MainActivity. O lists
        // MainActivity in owner with 1, N lists only 'other', and Z lists MainActivity with 0.
        // exceptOwnerAndOwnerChooseTheScreens relies on exactly these values.
        MISC.parseConfig("{adSetting:{adEventScore:{'0-100':'F#E#O#N#Z'},"
                + "F:" + A + "GDTFullVideoActivity',globalInterval:60000},"
                + "E:" + A + "GDTFullVideoActivity',exceptOwner:{" + MAIN + ":1}},"
                + "O:" + A + "GDTFullVideoActivity',owner:{" + MAIN + ":1}},"
                + "N:" + A + "GDTFullVideoActivity',owner:{other:1}},"
                + "Z:" + A + "GDTFullVideoActivity',owner:{" + MAIN + ":0}}}}");
    }

    /**
     * Takes the next started intent off the shadow, so each call uses up one start. Null means no
     * start is left to read.
     */
    static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void createdDestroyedAndBackInFrontRunTheirAds() {
        // The flag is written before StartActivity is built, so its setup sees the policy as
        // agreed.
        RuntimeEnvironment.getApplication().getSharedPreferences("evrato.agree_policy", 0)
                .edit().putBoolean("evrato.agree_policy", true).commit();
        ActivityController<StartActivity> sc = Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(sc.get()).getNextStartedActivity(); // its permission request
        // This config replaces the one from setUp. Create shows B, a banner class rather than an
        // activity. The timer shows T after 60000 ms, and the switch shows the splash activity S.
        MISC.parseConfig("{adSetting:{adEventCreate:{'0-100':'B'},adEventTimer:{'0-100':'T'},adEventSwitch:{'0-100':'S'},"
                + "B:{class:'com.dorderix.evrato.activity.GDTBannerClass'},"
                + "T:" + A + "GDTFullVideoActivity',timer:60000}," + "S:" + A + "GDTSplashActivity'}}}");
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        // Runs the work already posted to the main looper, so the create ad is in place before the
        // checks.
        shadowOf(getMainLooper()).idle();

        // created: the create ad (a GDT banner) and the timer, whose ad comes after its interval
        assertTrue(GDTBannerClass.bannerActivities.contains(main));
        // MISC.handlers keeps one timer handler per activity. A pending message 0 means the timer
        // ad is scheduled but has not run, so nothing is started yet.
        Handler timer = MISC.handlers.get(main);
        assertTrue(timer.hasMessages(0));
        assertNull(started(main));
        // Moving the looper clock forward by the 60-second timer delivers message 0, which starts
        // T's GDTFullVideoActivity.
        shadowOf(getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertEquals(GDTFullVideoActivity.class.getName(), started(main));

        // leaving the app and coming back shows the switch ad
        sc.pause().stop();
        // With both activities stopped the app is in the background, and stopping starts no ad.
        // restart is the return to the front that fires the switch ad.
        mc.pause().stop();
        assertNull(started(main));
        mc.restart();
        assertEquals(GDTSplashActivity.class.getName(), started(main));

        // destroyed: timer and banner go
        mc.pause().stop().destroy();
        // Destroying the activity removes its handler entry, drops the pending timer message and
        // takes it out of the banner list.
        assertFalse(MISC.handlers.containsKey(main));
        assertFalse(timer.hasMessages(0));
        assertFalse(GDTBannerClass.bannerActivities.contains(main));
    }

    @Test
    public void rotationIsNoReturnToTheFront() {
        RuntimeEnvironment.getApplication().getSharedPreferences("evrato.agree_policy", 0)
                .edit().putBoolean("evrato.agree_policy", true).commit();
        ActivityController<StartActivity> sc = Robolectric.buildActivity(StartActivity.class).setup();
        // Only a switch ad is configured, so any start after the rotation could only come from the
        // switch event.
        MISC.parseConfig("{adSetting:{adEventSwitch:{'0-100':'S'},S:" + A + "GDTSplashActivity'}}}");
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        sc.pause().stop();
        MainActivity before = mc.get();
        // Earlier starts are cleared, so any intent that started finds afterwards was made by the
        // recreation.
        shadowOf(before).clearNextStartedActivities();
        Configuration land = new Configuration(mc.get().getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        mc.configurationChange(land);
        assertNotSame(before, mc.get()); // recreated, as on a rotation
        assertNull(started(mc.get()));
    }

    @Test
    public void adScreensCloseOnReturnFromTheAdAndOnAFailedRender() {
        // posId is set before the activity is built. Pause then resume stands for leaving to the
        // ad and coming back, and after 200 ms of looper time the screen must be finishing.
        GDTSplashActivity.posId = "8000000000000001";
        ActivityController<GDTSplashActivity> splash = Robolectric.buildActivity(GDTSplashActivity.class).setup();
        splash.pause().resume();
        shadowOf(getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertTrue(splash.get().isFinishing());

        GDTFullVideoActivity.posId = "8000000000000002";
        GDTFullVideoActivity full = Robolectric.buildActivity(GDTFullVideoActivity.class).setup().get();
        // onRenderFail is called directly, as for a failed render, and must finish the ad screen
        // by itself.
        full.onRenderFail();
        assertTrue(full.isFinishing());
    }

    /**
     * The StartActivity is built without setup, so none of its lifecycle runs; it only serves to
     * call showAdFromConfig, which starts ads from main.
     */
    boolean show(MainActivity main, String config) throws Exception {
        return Robolectric.buildActivity(StartActivity.class).get().showAdFromConfig(new JSONObject(config), main, false);
    }

    @Test
    public void percentRangesPickByTheDraw() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The single range '0-100' lets the draw pick F, so the ad starts and the call returns
        // true.
        assertTrue(show(main, "{'0-100':'F'}"));
        assertEquals(GDTFullVideoActivity.class.getName(), started(main));
        // With these keys F is never picked: the call returns false and starts nothing.
        assertFalse(show(main, "{'100-100':'F','0-0':'F',x:'F'}"));
        assertNull(started(main));
    }

    @Test
    public void globalIntervalAndBoughtAdFreeTimeHoldAdsBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // First, lastAdTime is now, inside F's 60000 ms interval, so no ad. Next, 61000 ms ago is
        // past the interval, but adFreeUntil lies an hour ahead, so still no ad. Once adFreeUntil
        // is in the past, F shows.
        long now = System.currentTimeMillis();
        MISC.lastAdTime = now;
        assertFalse(show(main, "{'0-100':'F'}"));
        MISC.lastAdTime = now - 61000;
        MISC.adFreeUntil = now + 3600000;
        assertFalse(show(main, "{'0-100':'F'}"));
        MISC.adFreeUntil = now - 1;
        assertTrue(show(main, "{'0-100':'F'}"));
    }

    @Test
    public void exceptOwnerAndOwnerChooseTheScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // E excludes MainActivity, N lists only another owner, and Z lists MainActivity with 0.
        // Only O, which lists it with 1, starts an ad.
        assertFalse(show(main, "{'0-100':'E'}"));
        assertFalse(show(main, "{'0-100':'N'}"));
        assertFalse(show(main, "{'0-100':'Z'}"));
        assertNull(started(main));
        assertTrue(show(main, "{'0-100':'O'}"));
        assertEquals(GDTFullVideoActivity.class.getName(), started(main));
    }
}

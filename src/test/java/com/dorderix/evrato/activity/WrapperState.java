/*
 * Restores the wrapper's static fields, dialog instances, lifecycle flag and ad loader state to
 * the values a first start sees, because the test classes share one JVM and statics outlive each
 * test. Tests call reset in setup, and StartActivityTest also calls it between two starts.
 */
package com.dorderix.evrato.activity;

import com.dorderix.evrato.utils.MISC;
import com.dorderix.evrato.utils.RegisterLifecycle;
import com.dorderix.evrato.utils.ThreadLoadAds;

/** Puts the wrapper's statics back to their first-start values; tests share one JVM. */
public final class WrapperState {
    public static void reset() {
        MISC.policyDialogEnabled = true;
        MISC.mainActivityClass = MainActivity.class;
        MISC.lastAdTime = -1000000L;
        MISC.permissionRequirements.clear();
        MISC.permissionRepeat = 0;
        MISC.adShowing = false;
        MISC.launchTimes = 0;
        MISC.handlers.clear();
        MISC.popupDailyLimit = 3;
        MISC.popupCommentChance = 0.7;
        MISC.productCode = "f2b";
        MISC.adScoreEnabled = false;
        MISC.adEventEnabled = false;
        // Each row pairs a duration in milliseconds with a number. The first is 30 * 60 * 1000 =
        // 1800000 ms, half an hour, paired with 10. MiscConfigTest checks a parsed row in the same
        // form.
        MISC.exchangeRules = new int[][]{{30 * 60 * 1000, 10}, {60 * 60 * 1000, 16}, {3 * 60 * 60 * 1000, 32}, {6 * 60 * 60 * 1000, 56}};
        MISC.watchScores = new int[]{12, 13, 14, 16, 18};
        MISC.score = 0;
        MISC.initExpire = 0;
        MISC.firstSkipTimes = 0;
        MISC.firstLaunchTime = 0;
        MISC.adFreeUntil = 0;
        MISC.writingFile = false;
        MISC.adEventSettings.clear();
        MISC.adPositionSettings.clear();
        PolicyDialog.instance = null;
        CommentDialog.instance = null;
        AdScoreDialog.instance = null;
        TTDialogExit.instance = null;
        GDTDialogExit.instance = null;
        GDTDialogExit.posId = "";
        GDTSplashActivity.posId = "";
        GDTFullVideoActivity.posId = "";
        RegisterLifecycle.registered = false;
        // stop the loader thread of an earlier test, which would load into this one
        if (ThreadLoadAds.thread != null) {
            ThreadLoadAds.thread.interrupt();
            ThreadLoadAds.thread = null;
        }
        // The queue and both caches are emptied after the thread is stopped, so nothing it queued
        // or loaded carries into the next test.
        ThreadLoadAds.loaderQueue.clear();
        ThreadLoadAds.splashCache = null;
        ThreadLoadAds.bannerCache = null;
    }
}

/*
 * Runs the app's launch screen. It loads an ad configuration, first from the bundled asset and
 * then from a downloaded copy, and may show a policy dialog before any setup continues. After the
 * user agrees, onPolicyResult restores saved counters, starts analytics, initialises each ad
 * position by reflection, registers lifecycle callbacks and requests permissions. Both permission
 * outcomes end in showSplash, whose fade-in leads to a first ad or straight to the main activity.
 * The static helpers share state through MISC fields: timer handlers keyed by activity, the
 * adShowing flag, lastAdTime and adFreeUntil.
 */
package com.dorderix.evrato.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dorderix.evrato.utils.MISC;
import com.dorderix.evrato.utils.RegisterLifecycle;
import com.dorderix.evrato.utils.RepeatingRunnable;
import com.dorderix.evrato.utils.ThreadLoadAds;
import com.dhebgdafa.R;
import com.qq.e.ads.splash.SplashAD;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Every path out of this activity ends in gotoMainActivity, onPolicyResult(false) finishing it, or
 * a first ad started for result whose reply arrives in onActivityResult.
 */
public class StartActivity extends Activity {
    /**
     * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult ignores
     * replies that carry any other code.
     */
    private final static int PERMISSION_REQUEST_CODE = 30864;

    /**
     * Set by checkPermissions from MISC.permissionRepeat, and written again in
     * onRequestPermissionsResult; a negative permissionRepeat skips the permission request
     * entirely.
     */
    public boolean permissionSkipped = false;

    /**
     * Shows the splash block with a 3000 ms fade-in; the animation listener, not a timer, moves on
     * to showFirstAd once the fade ends.
     */
    public final void showSplash() {
        final LinearLayout splashLayout = findViewById(R.id.evrato_start_splash);

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) splashLayout.getLayoutParams();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the full screen, including system bars, on API 17 and later; older
        // versions fall back to getMetrics, which leaves decor areas out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }
        // Puts the splash 15% of the screen height down from the top, for example 1920 px tall
        // gives a 288 px top margin.
        param.topMargin = (int) (metrics.heightPixels * 0.15f);
        splashLayout.setLayoutParams(param);
        splashLayout.setVisibility(View.VISIBLE);

        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(3000);
        splashLayout.setAnimation(fadeIn);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs once, after the 3000 ms fade has finished, so the splash is always fully
                // shown before any ad or navigation.
                showFirstAd(StartActivity.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Shows the first-launch ad only once MISC.launchTimes has reached firstSkipTimes; otherwise,
     * or when no position in the config is shown, it goes straight to the main activity.
     */
    public static void showFirstAd(StartActivity context) {
        if (MISC.adEventSettings.containsKey("adEventFirst")
                && MISC.launchTimes >= MISC.firstSkipTimes) {
            JSONObject config = MISC.adEventSettings.get("adEventFirst");
            // The ad is started for result, so if one is shown the move to the main activity
            // happens in onActivityResult instead of here.
            if (config == null || context.showAdFromConfig(config, context, true)) {
                return;
            }
        }
        context.gotoMainActivity();
    }

    /**
     * finish() takes this start screen off the back stack, so pressing back in the main activity
     * does not return here.
     */
    public void gotoMainActivity() {
        Intent intent = new Intent(this, MISC.mainActivityClass);
        startActivity(intent);
        finish();
    }

    /**
     * Lifecycle hook for switching activities; it skips this start activity and does nothing while
     * another ad is flagged as showing in MISC.adShowing.
     */
    public static void showSwitchAd(StartActivity context, Activity activity) {
        String name = activity.getClass().getName();
        String self = StartActivity.class.getName();
        if (MISC.adEventSettings.containsKey("adEventSwitch")
                && !name.equals(self)
                && !MISC.adShowing) {
            JSONObject config = MISC.adEventSettings.get("adEventSwitch");
            if (config != null) {
                context.showAdFromConfig(config, activity, false);
            }
        }
    }

    /**
     * Runs for every activity other than this one. It starts at most one repeating timer-ad
     * handler per activity and then tries the adEventCreate ad.
     */
    public static void onActivityStarted(StartActivity context, Activity activity) {
        String name = activity.getClass().getName();
        String self = StartActivity.class.getName();
        if (name.equals(self)) {
            // return immediately
            return;
        }
        MISC.reset();

        // 定时广告
        Runnable showTimerAdRun = new TimerAdRunnable(context, activity);

        if (MISC.adEventSettings.containsKey("adEventTimer")) {
            JSONObject config = MISC.adEventSettings.get("adEventTimer");
            // Each key of the timer config maps to a position name; the delay comes from that
            // position's own settings.
            for (Iterator<String> it = config.keys(); it.hasNext(); ) {
                String timer = it.next();
                String key = config.optString(timer);
                JSONObject setting = MISC.adPositionSettings.get(key);
                if (setting != null) {
                    // The repeat delay falls back to 10000 ms when the position has no timer
                    // value.
                    int ms = setting.optInt("timer", 10000);
                    // The handlers map allows only one handler per activity, so if several timer
                    // positions are listed, the first one with settings sets the delay.
                    if (!MISC.handlers.containsKey(activity)) {
                        Handler handler = new Handler();
                        // The first run is delayed by ms, and RepeatingRunnable receives the same
                        // handler and delay.
                        handler.postDelayed(new RepeatingRunnable(showTimerAdRun, handler, ms), ms);
                        Log.d("supadslog", "startActivityTimer: ");
                        // Stored so onActivityDestroyed can find this handler and cancel its
                        // pending runs.
                        MISC.handlers.put(activity, handler);
                    }
                }
            }
        }

        // The create ad is skipped while MISC.adShowing is set, so it never overlaps an ad already
        // on screen.
        if (MISC.adEventSettings.containsKey("adEventCreate")
                && !MISC.adShowing) {
            JSONObject config = MISC.adEventSettings.get("adEventCreate");
            if (config != null) {
                context.showAdFromConfig(config, activity, false);
            }
        }
    }

    /**
     * Tears down per-activity ad state when any activity other than this one is destroyed.
     */
    public static void onActivityDestroyed(StartActivity context, Activity activity) {
        String name = activity.getClass().getName();
        String self = StartActivity.class.getName();
        if (name.equals(self)) {
            // return immediately
            return;
        }

        // 清理定时器
        if (MISC.handlers.containsKey(activity)) {
            // Removing the entry lets a later instance of the same activity start a new timer in
            // onActivityStarted.
            Handler handler = MISC.handlers.remove(activity);
            if (handler != null) {
                Log.d("supadslog", "endActivityTimer: ");
                // Runnables posted with postDelayed are carried as messages with what 0, so this
                // clears the pending timer run on this handler.
                handler.removeMessages(0);
            }
        }

        // 清理穿山甲
        TTBannerClass.destroy(activity);

        // 清理广点通
        GDTBannerClass.destroy(activity);
    }

    /**
     * Timer tick. It shows the adEventTimer ad only while no ad is flagged as showing and the
     * app's own process reports foreground importance.
     */
    public static void showTimerAd(StartActivity context, Activity activity) {
        if (MISC.adEventSettings.containsKey("adEventTimer") && !MISC.adShowing) {
            // 如果当前应用处于后台则返回
            boolean isBackgroud = false;
            // Scans the running processes for this package; if none matches, isBackgroud stays
            // false and the ad is still tried.
            ActivityManager aManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = aManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(activity.getPackageName())) {
                    isBackgroud = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    break;
                }
            }
            // Uses the same adEventTimer config that picked the delay, now picking positions
            // through showAdFromConfig.
            if (!isBackgroud) {
                JSONObject config = MISC.adEventSettings.get("adEventTimer");
                if (config != null) {
                    context.showAdFromConfig(config, activity, false);
                }
            }
        }
    }

    /**
     * Picks an exit dialog by a percentage roll. With no adEventExit setting at all, it falls back
     * to the TT exit dialog.
     */
    public static void showExitAd(Activity activity) {
        if (MISC.adEventSettings.containsKey("adEventExit")) {
            JSONObject config = MISC.adEventSettings.get("adEventExit");
            if (config != null) {
                // Roll from 0 to 99, compared against the half-open ranges in the config keys.
                int random = (int) (Math.random() * 100);
                for (Iterator<String> it = config.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // Keys look like "0-50"; a roll r matches when begin <= r < end, so "0-50"
                    // covers 0..49. Keys that don't match this pattern are ignored.
                    Pattern p = Pattern.compile("^(\\d+)-(\\d+)$");
                    Matcher m = p.matcher(key);
                    if (m.matches()) {
                        int begin = Integer.parseInt(m.group(1));
                        int end = Integer.parseInt(m.group(2));
                        // If ranges overlap, the loop does not stop, so one roll can open more
                        // than one exit dialog.
                        if (random >= begin && random < end) {
                            String idName = config.optString(key);

                            // 穿山甲退出弹窗
                            if (idName.startsWith("TT")) {
                                TTDialogExit.getInstance().show(activity);
                            }

                            // 广点通退出弹窗
                            else if (idName.startsWith("GDT")) {
                                GDTDialogExit dialogExit;
                                // Lazily creates the single shared GDTDialogExit; each call then
                                // rebinds it to the current activity and a new AlertDialog.
                                synchronized (GDTDialogExit.class) {
                                    if (GDTDialogExit.instance == null) {
                                        GDTDialogExit.instance = new GDTDialogExit();
                                    }
                                    dialogExit = GDTDialogExit.instance;
                                }
                                dialogExit.activity = activity;
                                // The exit dialog uses the same position id as GDTSplashActivity.
                                GDTDialogExit.posId = GDTSplashActivity.posId;
                                // The dialog cannot be dismissed by back or by an outside tap, so
                                // it closes only through the confirm and cancel listeners wired
                                // below.
                                dialogExit.dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                                        R.style.Theme_Dialog_EvratoRound)).create();
                                dialogExit.dialog.setCanceledOnTouchOutside(false);
                                dialogExit.dialog.setCancelable(false);
                                dialogExit.dialog.show();
                                // show() runs first because getWindow is used here to swap in the
                                // custom layout.
                                Window window = dialogExit.dialog.getWindow();
                                if (window != null) {
                                    Display display = activity.getWindowManager().getDefaultDisplay();
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    display.getMetrics(metrics);
                                    window.setContentView(R.layout.evrato_dialog_exit);
                                    dialogExit.adContainer = window.findViewById(R.id.evrato_dialog_exit_show);
                                    dialogExit.buttonLayout = window.findViewById(R.id.evrato_dialog_exit_liner);
                                    // A non-empty position id means a real splash ad is fetched;
                                    // an empty one shows the app icon instead.
                                    if (!GDTDialogExit.posId.isEmpty()) {
                                        // Set before the fetch so the switch, create and timer
                                        // hooks skip their own ads meanwhile.
                                        MISC.adShowing = true;
                                        dialogExit.splashAD = new SplashAD(activity, (View) null, GDTDialogExit.posId,
                                                dialogExit, 0);
                                        // 9:16 广告区域，高度 550dp
                                        int height = (int) Math.ceil(metrics.density * 550.0f + 0.5f);
                                        int width = (int) Math.ceil(height * 9.0 / 16.0);
                                        dialogExit.adContainer.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                                        RelativeLayout.LayoutParams buttonParams =
                                                (RelativeLayout.LayoutParams) dialogExit.buttonLayout.getLayoutParams();
                                        // The button row takes the ad's width so it lines up with
                                        // the box above it.
                                        buttonParams.width = width;
                                        dialogExit.buttonLayout.setLayoutParams(buttonParams);
                                        // Clears views left from an earlier use of the shared
                                        // instance before the new ad is fetched into the
                                        // container.
                                        dialogExit.adContainer.removeAllViews();
                                        dialogExit.splashAD.fetchAndShowIn(dialogExit.adContainer);
                                    } else {
                                        // 无广告位时显示应用图标
                                        int size = (int) Math.ceil(metrics.widthPixels * 0.6);
                                        int padding = (int) Math.ceil(metrics.widthPixels * 0.15);
                                        ImageView iconView = new ImageView(activity);
                                        String packageName = activity.getApplicationContext().getPackageName();
                                        int iconId = activity.getResources()
                                                .getIdentifier("ic_launcher", "mipmap", packageName);
                                        if (iconId != 0) {
                                            iconView.setImageResource(iconId);
                                        }
                                        iconView.setLayoutParams(new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                                        dialogExit.adContainer.removeAllViews();
                                        dialogExit.adContainer.addView(iconView);
                                        dialogExit.adContainer.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
                                        dialogExit.adContainer.setPadding(padding, padding, padding, padding);
                                        ((RelativeLayout.LayoutParams) dialogExit.buttonLayout.getLayoutParams()).width = size;
                                    }
                                    // Both buttons get the shared dialog instance; the confirm
                                    // listener also gets the activity that is exiting.
                                    window.findViewById(R.id.evrato_dialog_exit_confirm)
                                            .setOnClickListener(new GDTDialogExit.ExitButton(dialogExit, activity));
                                    window.findViewById(R.id.evrato_dialog_exit_cancel)
                                            .setOnClickListener(new GDTDialogExit.CancelButton(dialogExit));
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Runs only when the exit setting key is missing entirely.
            TTDialogExit.getInstance().show(activity);
        }
    }

    /**
     * Rolls 0 to 99, finds the range keys that contain the roll, and tries each '#'-separated
     * position in order. A position is skipped by global interval, ad-free time, exclusion or
     * owner rate. It then launches either an activity class or a static show method by reflection.
     * Returns true if at least one ad was launched.
     */
    public final boolean showAdFromConfig(JSONObject config, Activity activity, boolean startForResult) {
        boolean shown = false;

        try {
            // 获取当前活动名称
            String name = activity.getClass().getName();
            // One roll per call is shared by every range key, so overlapping ranges can all match
            // at once.
            int random = (int) (Math.random() * 100);
            for (Iterator<String> it = config.keys(); it.hasNext(); ) {
                String key = it.next();
                Pattern p = Pattern.compile("^(\\d+)-(\\d+)$");
                Matcher m = p.matcher(key);
                if (m.matches()) {
                    int begin = Integer.parseInt(m.group(1));
                    int end = Integer.parseInt(m.group(2));
                    if (random >= begin && random < end) {
                        // For example "posA#posB" tries posA, then posB. The loop does not stop
                        // after a show, so every position that passes the checks is shown.
                        String positions[] = config.optString(key).split("#");
                        for (String position : positions) {
                            JSONObject setting = MISC.adPositionSettings.get(position);
                            if (setting != null) {
                                // A missing globalInterval reads as 0, which turns the interval
                                // check into a pass.
                                int globalInterval = setting.optInt("globalInterval");
                                long currentTime = System.currentTimeMillis();
                                // Compares against MISC.lastAdTime, which is not changed in this
                                // method.
                                if (currentTime - MISC.lastAdTime < globalInterval) continue;

                                // 积分系统判断
                                if (currentTime < MISC.adFreeUntil) continue;

                                String activityName = setting.optString("activity");
                                String className = setting.optString("class");

                                // 排除该活动
                                Set<String> exceptSet = new HashSet<>();
                                if (setting.has("exceptOwner")) {
                                    JSONObject exceptOwner = setting.optJSONObject("exceptOwner");
                                    for (Iterator<String> iter = exceptOwner.keys(); iter.hasNext(); ) {
                                        exceptSet.add(iter.next());
                                    }
                                }

                                // 判断活动是否符合条件
                                JSONObject ownerRate = setting.optJSONObject("owner");
                                if (exceptSet.contains(name)) continue;
                                if (ownerRate != null && !ownerRate.has(name)) continue;
                                if (ownerRate != null && !(Math.random() <= ownerRate.optDouble(name))) {
                                    continue;
                                }

                                if (!activityName.isEmpty()) {
                                    // The activity class must have a public static isValid(); if
                                    // it returns false nothing launches and shown stays unchanged.
                                    Class<?> clazz = Class.forName(activityName);
                                    Method method = clazz.getMethod("isValid");
                                    if ((boolean) method.invoke(null)) {
                                        Intent intent = new Intent(activity, clazz);
                                        // Only the first-launch path asks for a result, which is
                                        // how onActivityResult knows to continue to the main
                                        // activity.
                                        if (startForResult) {
                                            activity.startActivityForResult(intent, 0);
                                        } else {
                                            activity.startActivity(intent);
                                        }
                                        shown = true;
                                    }
                                }

                                else if (!className.isEmpty()) {
                                    // The class route calls a static show(Activity) and always
                                    // counts as shown, with no validity check.
                                    Class<?> clazz = Class.forName(className);
                                    Method method = clazz.getMethod("show", Activity.class);
                                    method.invoke(null, activity);
                                    shown = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return shown;
    }

    /**
     * An ad activity started for result passes result "gotoNextActivity" in its extras to
     * continue; with no data or other results, the screen stays here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras = data != null ? data.getExtras() : null;
        if (extras == null) return;
        String result = extras.getString("result");
        if (result != null) {
            if (result.equals("gotoNextActivity")) {
                gotoMainActivity();
            }
        }
    }

    /**
     * Continues startup after the policy choice: true sets everything up and checks permissions,
     * false finishes the given activity.
     */
    public void onPolicyResult(boolean result, Activity act) {
        if (result) {
            String url = "https://config.example/app/" + getPackageName() + "/cfg.json";

            // Up to three download attempts; the loop stops at the first success.
            for (int idx = 0; idx < 3; idx++) {
                if (MISC.downloadAndSave(url, "cfg.json", this)) {
                    break;
                }
            }

            String newCfg = "";
            // MISC.writingFile acts as a simple busy flag; when it is already set the cached file
            // is not read and newCfg stays empty.
            if (!MISC.writingFile) {
                MISC.writingFile = true;
                try {
                    FileInputStream fis = openFileInput("cfg.json");
                    InputStreamReader inputReader = new InputStreamReader(fis, "UTF-8");
                    // Buffer size comes from available(), which for a local file is normally its
                    // full remaining length, so a single read fills it.
                    char[] inputBuffer = new char[fis.available()];
                    inputReader.read(inputBuffer);
                    inputReader.close();
                    fis.close();
                    MISC.writingFile = false;
                    newCfg = new String(inputBuffer);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                MISC.writingFile = false;
            }

            // An empty or unparsable download makes it parse the bundled asset again, so the
            // offline values stay in force.
            if (newCfg.isEmpty() || !MISC.parseConfig(newCfg)) {
                // 新配置错误，使用离线配置
                MISC.parseConfig(MISC.readAsset(getResources().getAssets(), "cfg.json"));
            }

            // 缓存上次保存的积分
            SharedPreferences prefs = getSharedPreferences("evrato.adscore_score", MODE_PRIVATE);
            MISC.score = prefs.getInt("evrato.adscore_score", MISC.score);
            prefs = getSharedPreferences("evrato.adscore_expire", MODE_PRIVATE);
            MISC.adFreeUntil = prefs.getLong("evrato.adscore_expire", MISC.adFreeUntil);

            // 注册友盟
            String umengKey = MISC.getMetaData(getApplicationContext(), "UMENG_APPKEY", "");
            UMConfigure.setLogEnabled(false);
            UMConfigure.preInit(getApplicationContext(), umengKey, MISC.channel);
            UMConfigure.init(this, umengKey, MISC.channel, UMConfigure.DEVICE_TYPE_PHONE, "");
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

            // 读取启动次数
            prefs = act.getSharedPreferences("evrato.launch_times", MODE_PRIVATE);
            MISC.launchTimes = prefs.getInt("evrato.launch_times", 0);
            int launchTimes = MISC.launchTimes;

            // 初始化积分墙
            if (launchTimes == 0 && MISC.adEventEnabled && MISC.adScoreEnabled && MISC.adFreeUntil == 0) {
                AdScoreDialog.show(act, MISC.initExpire);
            }

            // 更新启动次数
            prefs.edit().putInt("evrato.launch_times", launchTimes + 1).apply();

            // 初始化产品
            try {
                for (String position : MISC.adPositionSettings.keySet()) {
                    JSONObject setting = MISC.adPositionSettings.get(position);
                    if (setting == null) {
                        continue;
                    }
                    String idStr = setting.optString("ids");
                    // The ids field splits into app id (7 to 10 digits), type (word characters)
                    // and key (9 to 16 digits); a non-matching value leaves all three as empty
                    // strings.
                    Pattern p = Pattern.compile("^(\\d{7,10})-(\\w+)-(\\d{9,16})$");
                    Matcher m = p.matcher(idStr);
                    String appId = "", devType = "", appKey = "";
                    if (m.matches()) {
                        appId = m.group(1);
                        devType = m.group(2);
                        appKey = m.group(3);
                    }
                    if (setting.has("newCustomerIds")) {
                        String customIdStr = setting.optString("newCustomerIds");
                        // Same three parts plus a period such as "3day"; while the app's first
                        // launch is within that period, these ids replace the normal ones.
                        p = Pattern.compile("^(\\d{7,10})-(\\w+)-(\\d{9,16})-(\\d+)((?:sec|min|hour|day))$");
                        m = p.matcher(customIdStr);
                        if (m.matches()) {
                            long value = 0, timeRange = 0;
                            // For "3day" the value is 86400000, so timeRange = 3 * 86400000 =
                            // 259200000 ms. Any other unit cannot reach here because the pattern
                            // allows only these four.
                            switch (m.group(5)) {
                                case "sec":
                                    value = 1000;
                                    break;
                                case "min":
                                    value = 60 * 1000;
                                    break;
                                case "hour":
                                    value = 60 * 60 * 1000;
                                    break;
                                case "day":
                                    value = 24 * 60 * 60 * 1000;
                                    break;
                            }
                            timeRange = Long.parseLong(m.group(4)) * value;
                            long currentTime = System.currentTimeMillis();
                            // firstLaunchTime is set in onCreate before this runs, so the age of
                            // the install is known here.
                            if (currentTime - MISC.firstLaunchTime < timeRange) {
                                appId = m.group(1);
                                devType = m.group(2);
                                appKey = m.group(3);
                            }
                        }
                    }
                    // A position may name an activity class, a helper class, or both; each named
                    // class gets its own static init call.
                    String[] classKeys = new String[]{
                            "activity",
                            "class",
                    };
                    for (String classKey : classKeys) {
                        if (setting.has(classKey)) {
                            Class<?> clazz = Class.forName(setting.optString(classKey));
                            // Every named class must have a public static init(Context, String,
                            // String, String), or the whole loop stops at the first lookup
                            // failure.
                            Method method = clazz.getMethod("init", Context.class, String.class, String.class, String.class);
                            method.invoke(null, getApplicationContext(), appId, devType, appKey);
                        }
                    }
                }

                // 启动预加载
                ThreadLoadAds.startThread();
            } catch (NullPointerException | ClassNotFoundException | NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            // Lifecycle hooks are registered at most once per process, guarded by
            // RegisterLifecycle.registered, and only if the config defines any ad event.
            if (!MISC.adEventSettings.isEmpty()) {
                Application application = getApplication();
                RegisterLifecycle.LifecycleCall switchCall = new SwitchAdCall(this);
                RegisterLifecycle.LifecycleCall startCall = new StartedCall(this);
                RegisterLifecycle.LifecycleCall destroyCall = new DestroyedCall(this);
                if (!RegisterLifecycle.registered) {
                    RegisterLifecycle.switchCall = switchCall;
                    RegisterLifecycle.startCall = startCall;
                    RegisterLifecycle.destroyCall = destroyCall;
                    application.registerActivityLifecycleCallbacks(new RegisterLifecycle.AppForeBackStatusCallback());
                    RegisterLifecycle.registered = true;
                }
            }

            // 保存政策状态
            prefs = act.getSharedPreferences("evrato.agree_policy", MODE_PRIVATE);
            prefs.edit().putBoolean("evrato.agree_policy", true).apply();

            // Leads on to showSplash, either directly or after the permission dialog.
            checkPermissions();
        } else {
            // Disagreeing closes the activity without loading the config or starting the splash.
            act.finish();
        }
    }

    /**
     * Requests only the configured permissions that the manifest also declares and that are not
     * yet granted. If it sends a request, the flow resumes in onRequestPermissionsResult;
     * otherwise it shows the splash at once.
     */
    public void checkPermissions() {
        permissionSkipped = MISC.permissionRepeat < 0;
        if (MISC.permissionRequirements.size() > 0 && !permissionSkipped) {
            String[] permissions = MISC.permissionRequirements.keySet().toArray(new String[0]);
            if (permissions != null && permissions.length > 0) {
                boolean needRequest = false;
                try {
                    PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
                    // Filters out configured permissions the manifest doesn't declare, since they
                    // could never be granted.
                    HashSet<String> manifestSet = new HashSet<>(Arrays.asList(pi.requestedPermissions));
                    ArrayList<String> deniedList = new ArrayList<>();
                    for (int idx = 0; idx < permissions.length; idx++) {
                        if (manifestSet.contains(permissions[idx])) {
                            if (ContextCompat.checkSelfPermission(this, permissions[idx])
                                    != PackageManager.PERMISSION_GRANTED) {
                                deniedList.add(permissions[idx]);
                            }
                        }
                    }
                    // 返回有拒绝的权限
                    if (deniedList.size() > 0) {
                        // Returns right after this request; the splash waits for the user's reply.
                        ActivityCompat.requestPermissions(this, deniedList.toArray(new String[deniedList.size()]), PERMISSION_REQUEST_CODE);
                        needRequest = true;
                    } else {
                        needRequest = false;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // If the package lookup fails, needRequest stays false and the splash is
                    // shown.
                    e.printStackTrace();
                }
                if (needRequest) {
                    return;
                }
            }
        }

        // 直接显示开屏
        showSplash();
    }

    /**
     * Sets up MISC values and first-launch data, parses the bundled config, then shows the policy
     * dialog or goes straight on with onPolicyResult(true).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrato_activity_start);

        // 初始化参数
        MISC.loading = MISC.isDebuggable(this);
        MISC.channel = MISC.getMetaData(this, "UMENG_CHANNEL", "test");
        // Stays "1.0" only if the package lookup fails; otherwise it becomes the numeric
        // versionCode, for example channel "test" and code 12 give "test#12".
        String version = "1.0";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        MISC.versionCode = version;
        MISC.channelVersion = MISC.channel + "#" + MISC.versionCode;

        // 重置评论框返回状态
        String PREFS_COMMENT_DIALOG_BACKPRESSED = "evrato.comment_dialog_backPressed";
        // Clears the saved back-pressed state of the comment dialog on every launch.
        SharedPreferences prefs = getSharedPreferences(PREFS_COMMENT_DIALOG_BACKPRESSED, MODE_PRIVATE);
        prefs.edit().putBoolean(PREFS_COMMENT_DIALOG_BACKPRESSED, false).apply();

        // 读取初次启动时间
        prefs = getSharedPreferences("evrato.launch_first", MODE_PRIVATE);
        // Recorded once on the first run and never overwritten, since later runs read back a
        // non-zero value.
        MISC.firstLaunchTime = prefs.getLong("evrato.launch_first", MISC.firstLaunchTime);
        if (MISC.firstLaunchTime == 0) {
            MISC.firstLaunchTime = System.currentTimeMillis();
            prefs.edit().putLong("evrato.launch_first", MISC.firstLaunchTime).apply();
        }

        // 构建离线配置
        MISC.parseConfig(MISC.readAsset(getResources().getAssets(), "cfg.json"));

        // 显示政策窗口
        if (MISC.policyDialogEnabled
                && !getSharedPreferences("evrato.agree_policy", MODE_PRIVATE).getBoolean("evrato.agree_policy", false)) {
            // Lazy singleton; the dialog and its buttons are rebuilt on each launch that needs
            // them.
            if (PolicyDialog.instance == null) {
                synchronized (PolicyDialog.class) {
                    if (PolicyDialog.instance == null) {
                        PolicyDialog.instance = new PolicyDialog();
                    }
                }
            }
            PolicyDialog policyDialog = PolicyDialog.instance;
            // Both actions call back into onPolicyResult with the activity the button handler
            // passes in.
            PolicyDialog.DialogAction disagreeAction = new PolicyDialog.DialogAction() {
                @Override
                public void onAction(Activity act) {
                    onPolicyResult(false, act);
                }
            };
            PolicyDialog.DialogAction agreeAction = new PolicyDialog.DialogAction() {
                @Override
                public void onAction(Activity act) {
                    onPolicyResult(true, act);
                }
            };
            // Not cancellable, so only the agree or disagree button can move startup forward.
            policyDialog.dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Dialog_EvratoSolid)).create();
            policyDialog.dialog.setCanceledOnTouchOutside(false);
            policyDialog.dialog.setCancelable(false);
            policyDialog.dialog.show();
            Window window = policyDialog.dialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.evrato_dialog_policy);
                window.setGravity(Gravity.CENTER);
                TextView contentView = window.findViewById(R.id.evrato_tv_content);
                PolicyDialog.OpenPrivacyPolicy privacyAction = new PolicyDialog.OpenPrivacyPolicy(policyDialog, this);
                PolicyDialog.OpenUserAgreement agreementAction = new PolicyDialog.OpenUserAgreement(policyDialog, this);

                // 按模板生成政策内容
                String content = "";
                if (MISC.productCode.equals("f2b")) {
                    content = "        感谢您选择我们的APP!我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，尤其是:\n\n1.  我们对您的个人信息的收集/保存/使用/对外提供/保护/用户权利等条款; \n2.  约定我们的限制责任、免责条款; \n3.  其他以颜色或加粗进行标识的重要条款。\n\n        可通过人工客服或发邮件至"
                            + getResources().getString(R.string.evrato_string_email_f2b)
                            + "与我们联系。您点击\"同意\"的行为即表示您已阅读完毕并同意以上协议的全部内容。欢迎开始使用我们的产品和服务!";
                } else if (MISC.productCode.equals("rain")) {
                    content = "        感谢您的信任和选择，在您使用我们的产品前，还请务必审慎阅读、充分理解《隐私政策》和《用户协议》中的条款。其中详细描述了我们在产品和服务的使用过程中，对个人信息、相关责任等。如果您同意我们的协议，请点击\"同意\"按钮继续，就可以开始使用我们的产品和服务。\n        再次感谢您的耐心和理解，如果您在使用过程中有任何意见或问题请发送邮件到"
                            + getResources().getString(R.string.evrato_string_email_rain)
                            + "我们将专注听取您的宝贵意见，竭诚提高产品服务品质。";
                } else if (MISC.productCode.equals("show")) {
                    content = "        在您首次使用本产品前，为了更好的保护您的权利和安全，请详细阅读《隐私政策》和《用户协议》，了解和理解其中对于用户隐私、信息安全、相关责任等条款。如果您同意其中的条款，请点击\"同意\"按钮，我们将开始为您提供相关的产品服务。\n        在您的使用过程中，如果有任何问题和意见，可以通过邮件联系"
                            + getResources().getString(R.string.evrato_string_email_show)
                            + "，我们将根据您的意见，竭力提高产品的质量。\n        再次感谢您的选择，欢迎开始使用我们的产品服务。";
                } else if (MISC.productCode.equals("niuniu")) {
                    content = "        您的信任对我们至关重要，我们将采取互联网行业的通行技术措施和数据安全保障措施，全力保护您的个人信息安全。\n       请您仔细阅读最新的《隐私政策》和《用户协议》，当您点击下方\"同意\"按钮即表示您已充分阅读、理解并接受以上全部内容。\n       再次感谢您的选择，在使用过程中如有任何问题和意见，请联系"
                            + getResources().getString(R.string.evrato_string_email_niuniu)
                            + "。请开始使用我们的服务把。";
                } else if (MISC.productCode.equals("dots")) {
                    content = "        欢迎您选择我们的产品和服务，为了保护用户的权益，请您务必详细阅读《隐私政策》和《用户协议》，充分理解其中的条款。\n       如果您同意其中的条款，请点击\"同意\"按钮，开始使用我们的产品及服务。\n       在您的使用过程当中，如果遇到任何问题，或者有更好的建议，请通过邮件联系我们"
                            + getResources().getString(R.string.evrato_string_email_dots)
                            + "。\n       再次感谢您的选择，祝您开始美好的一天。";
                } else if (MISC.productCode.equals("snowy")) {
                    content = "        欢迎您选择我们的产品和服务，为了保护用户的权益，请您务必详细阅读《隐私政策》和《用户协议》，充分理解其中的条款。\n       当您点击\"同意\"按钮，即表示您同意以上所述条款，即可开始使用我们的产品及服务。\n       在您的使用过程当中，如果遇到任何问题，或者有更好的建议，请通过下面的邮件联系我们"
                            + getResources().getString(R.string.evrato_string_email_snowy)
                            + "。\n       再次感谢您的选择，示例公司将永远相伴。";
                } else if (MISC.productCode.equals("noya")) {
                    content = "        欢迎您选择我们的产品和服务，为了保护用户的权益，请您务必详细阅读《隐私政策》和《用户协议》，并确定理解其中的条款。\n       当您点击\"同意\"按钮，即表示您同意以上所述条款，随后可开始使用我们的产品及服务。\n       在您的使用过程当中，如果遇到任何问题，或者有更好的建议，请通过下面的邮件联系我们"
                            + getResources().getString(R.string.evrato_string_email_noya)
                            + "。\n       再次感谢您的选择，开启美好的一天。";
                }

                // 第一个书名号为隐私政策，最后一个为用户协议
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                // The first 《…》 pair becomes the privacy-policy link, and the last pair becomes
                // the user-agreement link.
                int privacyStart = content.indexOf("《");
                int privacyEnd = content.indexOf("》");
                // an unlisted productCode leaves the content empty, without spans
                if (privacyStart >= 0) {
                    builder.setSpan(new PolicyDialog.PolicyLink(policyDialog, privacyAction), privacyStart, privacyEnd + 1, 0);
                    // With only one pair in the text, both spans cover the same range.
                    int agreementStart = content.lastIndexOf("《");
                    int agreementEnd = content.lastIndexOf("》");
                    builder.setSpan(new PolicyDialog.AgreementLink(policyDialog, agreementAction), agreementStart, agreementEnd + 1, 0);
                }
                // LinkMovementMethod is needed for taps on the clickable spans to reach their
                // handlers.
                contentView.setText(builder, TextView.BufferType.SPANNABLE);
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                window.findViewById(R.id.evrato_btn_policy_disagree)
                        .setOnClickListener(new PolicyDialog.PolicyButton(policyDialog, disagreeAction, this));
                window.findViewById(R.id.evrato_btn_policy_agree)
                        .setOnClickListener(new PolicyDialog.AgreeButton(policyDialog, agreeAction, this));
            }
        } else {
            // No dialog is needed, so startup goes on as if the user agreed, passing this
            // activity.
            onPolicyResult(true, this);
        }
    }

    /**
     * Handles the reply to checkPermissions' request. Any denial either shows an explanation
     * dialog that asks again, or, once the retries run out, goes on to the splash.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            ArrayList<String> deniedList = new ArrayList<>();
            for (int idx = 0; idx < grantResults.length; idx++) {
                if (grantResults[idx] != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permissions[idx]);
                }
            }
            if (deniedList.size() > 0) {
                // With permissionRepeat at 2, denials lead to two explanation dialogs, each asking
                // again; the third denial sees 0 and goes to the splash.
                if (MISC.permissionRepeat > 0) {
                    StringBuilder deniedString = new StringBuilder();
                    int referCount = 0;
                    for (int idx = 0; idx < deniedList.size(); idx++) {
                        String message = MISC.permissionRequirements.get(deniedList.get(idx));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // A false rationale result on API 23 and later is treated as a
                            // permission that can only be changed in system settings, and the
                            // message says so.
                            if (!shouldShowRequestPermissionRationale(deniedList.get(idx))) {
                                message += " 该权限需要您去系统设置的应用管理界面设置。";
                            } else {
                                referCount++;
                            }
                        } else {
                            referCount++;
                        }
                        deniedString.append(message);
                        deniedString.append("\n\n");
                    }
                    // One retry is used up on each explanation dialog.
                    MISC.permissionRepeat--;
                    permissionSkipped = (referCount == 0);
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setTitle("权限请求")
                            .setMessage(deniedString.toString())
                            .setCancelable(false)
                            .setPositiveButton("确认",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Confirming asks again by running the full permission
                                            // check once more.
                                            checkPermissions();
                                        }
                                    })
                            .create();
                    dialog.show();
                    try {
                        // Reads AlertDialog's internal mAlert and mMessageView fields by
                        // reflection to make the message text black; if those fields are missing,
                        // it just logs.
                        Field field = AlertDialog.class.getDeclaredField("mAlert");
                        field.setAccessible(true);
                        Object object = field.get(dialog);
                        field = object.getClass().getDeclaredField("mMessageView");
                        field.setAccessible(true);
                        TextView messageView = (TextView) field.get(object);
                        messageView.setTextColor(Color.BLACK);
                    } catch (IllegalAccessException | NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                } else {
                    showSplash();
                }
            } else {
                // Everything was granted, so startup moves on to the splash.
                showSplash();
            }
        }
    }

    /**
     * Lifecycle hooks that carry this start activity into the static helpers, one wrapper each for
     * switch, start and destroy events.
     */
    public static class SwitchAdCall implements RegisterLifecycle.LifecycleCall {
        public final StartActivity activity;

        public SwitchAdCall(StartActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Activity target) {
            StartActivity.showSwitchAd(this.activity, target);
        }
    }

    public static class StartedCall implements RegisterLifecycle.LifecycleCall {
        public final StartActivity activity;

        public StartedCall(StartActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Activity target) {
            StartActivity.onActivityStarted(this.activity, target);
        }
    }

    public static class DestroyedCall implements RegisterLifecycle.LifecycleCall {
        public final StartActivity activity;

        public DestroyedCall(StartActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Activity target) {
            StartActivity.onActivityDestroyed(this.activity, target);
        }
    }

    /**
     * Posted by onActivityStarted; each run checks the timer ad for the activity that started the
     * timer.
     */
    public static class TimerAdRunnable implements Runnable {
        public final StartActivity owner;
        public final Activity target;

        public TimerAdRunnable(StartActivity owner, Activity target) {
            this.owner = owner;
            this.target = target;
        }


        @Override
        public void run() {
            StartActivity.showTimerAd(this.owner, this.target);
        }
    }
}

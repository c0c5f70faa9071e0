/*
 * Holds the app's process-wide settings as mutable statics, together with helpers that read them.
 * parseConfig fills, from one JSON string, the ad event and position maps, the policy links, the
 * permission needs, the comment-popup limits and the ad-score tables. channel, versionCode and
 * channelVersion must be set before parseConfig runs, because ad exception matching reads them.
 * The score dialog and its entry button are then built straight from adScoreEnabled,
 * adEventEnabled, watchScores and exchangeRules. Other helpers open the policy pages in
 * WebViewActivity, fetch or write text files, read assets and manifest metadata, check
 * connectivity and hand out view IDs.
 */
package com.dorderix.evrato.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorderix.evrato.activity.AdScoreDialog;
import com.dorderix.evrato.activity.MainActivity;
import com.dorderix.evrato.activity.WebViewActivity;
import com.dhebgdafa.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MISC {
    /**
     * Matched against the "adExceptionSingle" list in parseConfig.
     */
    public static String channelVersion;

    public static String privacyUrl = "https://docs.example/hybrid/scr/privacy_policy.html";
    public static String userAgreementUrl = "https://docs.example/hybrid/scr/user_agreement.html";
    public static boolean policyDialogEnabled = true;
    /**
     * Read by parseConfig for the global ad exceptions and by GDTAdHolder to pick the SDK channel
     * id.
     */
    public static String channel;
    /**
     * parseConfig replaces this when a class named in "originalMainActivity" or
     * "originalMainActivityMulti" loads; otherwise it stays MainActivity.
     */
    public static Class<?> mainActivityClass = MainActivity.class;
    /**
     * Compared with the global ad exception entries in parseConfig.
     */
    public static String versionCode;

    public static long lastAdTime = -1000000L;
    /**
     * Filled from the "permissions.require" pairs, with the first element as the key. It is never
     * cleared, so a later parse overwrites matching keys and keeps all others.
     */
    public static Map<String, String> permissionRequirements = new HashMap<>();
    public static int permissionRepeat = 0;
    public static boolean loading = false;
    public static boolean adShowing = false;
    public static int launchTimes = 0;
    public static Map<Activity, Handler> handlers = new HashMap<>();
    public static int popupDailyLimit = 3;
    public static double popupCommentChance = 0.7;

    public static String productCode = "f2b";
    public static boolean adScoreEnabled = false;
    /**
     * Each rule is {duration, cost}. The first value goes to formatDuration and the second into
     * the "need" text of its exchange row; the defaults are written as minutes and hours in
     * milliseconds. A rule whose length is not 2 gets no row.
     */
    public static int[][] exchangeRules = new int[][]{{30 * 60 * 1000, 10}, {60 * 60 * 1000, 16}, {3 * 60 * 60 * 1000, 32}, {6 * 60 * 60 * 1000, 56}};
    /**
     * The score dialog shows one progress cell per entry, and the number of entries sets the cell
     * width.
     */
    public static int[] watchScores = new int[]{12, 13, 14, 16, 18};
    public static int score = 0;
    public static boolean adEventEnabled = false;
    public static long initExpire = 0;
    /**
     * Set from "adEventFirstSkipTimes" and kept when that key is absent.
     */
    public static int firstSkipTimes = 0;

    public static long firstLaunchTime = 0;

    /**
     * Keyed by event name, in the fixed order parseConfig checks them. Each value maps a choice
     * key to '#'-separated position ids.
     */
    public static Map<String, JSONObject> adEventSettings = new LinkedHashMap<>();
    /**
     * Keyed by position id in first-seen order. The value is the object of the same name in
     * "adSetting", or null when that object is missing.
     */
    public static Map<String, JSONObject> adPositionSettings = new LinkedHashMap<>();

    public static void doNothing() {
    }

    /**
     * Called when an app screen other than StartActivity comes up: the start phase, which
     * StartActivity.onCreate marks in loading, is over.
     */
    public static void reset() {
        loading = false;
    }

    /**
     * Both policy helpers read the URL field at call time, so URLs from a parsed config apply to
     * pages opened after parseConfig.
     */
    public static void openPrivacyPolicy(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("URL", privacyUrl);
        context.startActivity(intent);
    }

    public static void openUserAgreement(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("URL", userAgreementUrl);
        context.startActivity(intent);
    }

    /**
     * Downloads url as UTF-8 text on an AsyncTask thread, writes it to filename in the app's
     * private storage, and blocks the caller for up to 500 ms waiting for the outcome. It returns
     * true only when the write step was reached in time. On timeout, interruption or error it
     * returns false, and a timed-out task keeps running and may still write the file later.
     */
    public static boolean downloadAndSave(String url, String filename, Activity activity) {
        try {
            final AsyncTask<String, Void, Boolean> downloadTask = new AsyncTask<String, Void, Boolean>() {
                @Override
                public Boolean doInBackground(String[] params) {
                    String surl = params[0];
                    String filename = params[1];
                    try (InputStream is = new URL(surl).openConnection().getInputStream();
                         InputStreamReader reader = new InputStreamReader(is, "utf-8");
                         BufferedReader bf = new BufferedReader(reader)) {
                        String line = "";
                        String result = "";
                        // readLine drops line endings, so a '\n' is appended to each line; any
                        // saved text that has lines ends with one.
                        while (null != (line = bf.readLine())) {
                            result += line + "\n";
                        }
                        // writeFile returns without writing when another write is in progress, yet
                        // true is still returned here.
                        writeFile(activity, result, filename);
                        return true;
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }.execute(url, filename);
            return downloadTask.get(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean writingFile = false;

    /**
     * Overwrites fileName in the app's private files with str, encoded as UTF-8. A call that
     * starts while writingFile is set returns at once without writing. Errors are only printed,
     * and the flag is cleared afterwards either way.
     */
    public static void writeFile(Activity activity, String str, String fileName) {
        if (writingFile) {
            return;
        }
        writingFile = true;
        try (FileOutputStream fout = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
             OutputStreamWriter osr = new OutputStreamWriter(fout, "UTF-8")) {
            osr.write(str);
            osr.flush();
            fout.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        writingFile = false;
    }

    /**
     * Applies a JSON config to the static fields and returns false only when a JSONException
     * escapes; fields set before that point keep their new values. Only the "adSetting" and
     * "evrato" objects are read, and each is skipped when its key is absent.
     */
    public static boolean parseConfig(String content) {
        JSONObject jo;
        try {
            jo = new JSONObject(content);
            /*ad exceptions*/
            if (jo.has("adSetting")) {
                JSONObject adSetting = jo.optJSONObject("adSetting");
                Set<String> globalAdExceptions = new HashSet<>();
                if (adSetting != null && adSetting.has("adExceptionGlobal")) {
                    // "adExceptionGlobal" holds '#'-separated entries that are matched against
                    // both channel and version code.
                    String[] globalExceptions = adSetting.optString("adExceptionGlobal").split("#");
                    Collections.addAll(globalAdExceptions, globalExceptions);
                }
                Set<String> singleAdExceptions = new HashSet<>();
                if (adSetting != null && adSetting.has("adExceptionSingle")) {
                    JSONArray singleExceptions = adSetting.optJSONArray("adExceptionSingle");
                    if (singleExceptions != null) {
                        for (int i = 0; i < singleExceptions.length(); i++) {
                            singleAdExceptions.add(singleExceptions.optString(i));
                        }
                    }
                }
                if (adSetting != null && adSetting.has("adEventFirstSkipTimes")) {
                    firstSkipTimes = adSetting.optInt("adEventFirstSkipTimes", 0);
                }
                // Both maps are rebuilt on every parse that has "adSetting", so a config that
                // turns events off leaves them empty.
                adEventSettings.clear();
                adPositionSettings.clear();
                // && binds tighter than ||. Events are off when both channel and version code are
                // listed globally, or when this "channel#versionCode" is listed singly.
                if (globalAdExceptions.contains(MISC.channel) && globalAdExceptions.contains(MISC.versionCode)
                        || singleAdExceptions.contains(channelVersion)) {
                    // Example: channel "oppo", versionCode "12" and "adExceptionGlobal"
                    // "oppo#12#vivo" turn events off. "oppo#15" alone does not, because both
                    // values must appear.
                    adEventEnabled = false;
                } else {
                    // Only the seven listed event names are read; other keys in "adSetting" are
                    // reached only as position ids that these events name.
                    adEventEnabled = true;
                    String[] adEvents = new String[]{"adEventFirst", "adEventSwitch", "adEventCreate", "adEventPostClick",
                            "adEventTimer", "adEventScore", "adEventExit"};
                    for (String adEvent : adEvents) {
                        JSONObject adEventSetting = null;
                        if (adSetting != null && adSetting.has(adEvent)) {
                            adEventSetting = adSetting.optJSONObject(adEvent);
                        }
                        if (adEventSetting != null) {
                            for (Iterator<String> it = adEventSetting.keys(); it.hasNext(); ) {
                                String choose = it.next();
                                // Example: {"a": "p1#p2"} adds positions p1 and p2. An id already
                                // seen under any event keeps the object stored the first time.
                                String[] ids = adEventSetting.optString(choose).split("#");
                                for (String id : ids) {
                                    if (!adPositionSettings.containsKey(id)) {
                                        JSONObject idSetting = adSetting.optJSONObject(id);
                                        adPositionSettings.put(id, idSetting);
                                    }
                                }
                            }
                            // An event whose value is missing or not an object is left out of
                            // adEventSettings.
                            adEventSettings.put(adEvent, adEventSetting);
                        }
                    }
                }
            }
            if (jo.has("evrato")) {
                JSONObject evratoSetting = jo.optJSONObject("evrato");
                // Every opt call defaults to the current value, so keys missing from "evrato"
                // leave earlier settings unchanged.
                policyDialogEnabled = evratoSetting.optBoolean("policyDialog", policyDialogEnabled);
                privacyUrl = evratoSetting.optString("pp", privacyUrl);
                userAgreementUrl = evratoSetting.optString("ua", userAgreementUrl);
                // A class named by "originalMainActivity" replaces mainActivityClass when it
                // loads. A name that fails to load is only printed.
                try {
                    //noinspection unchecked
                    mainActivityClass = (Class<? extends Activity>) Class.forName(evratoSetting.optString("originalMainActivity"));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // The names are tried in order and the loop stops at the first class found, which
                // overrides the class set just above.
                String[] mainActivityNames = evratoSetting.optString("originalMainActivityMulti").split("#");
                for (String mainActivityName : mainActivityNames) {
                    try {
                        //noinspection unchecked
                        mainActivityClass = (Class<? extends Activity>) Class.forName(mainActivityName);
                        break;
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // permissionRepeat keeps its value when "repeat" is absent, and only two-element
                // entries of "require" are stored.
                if (evratoSetting.has("permissions")) {
                    JSONObject permissionJ = evratoSetting.optJSONObject("permissions");
                    permissionRepeat = permissionJ.optInt("repeat", permissionRepeat);
                    if (permissionJ.has("require")) {
                        JSONArray permissionRequire = permissionJ.optJSONArray("require");
                        for (int i = 0; i < permissionRequire.length(); i++) {
                            // getJSONArray throws JSONException for an entry that is not an array,
                            // which ends parsing and makes the method return false.
                            JSONArray permissionPair = permissionRequire.getJSONArray(i);
                            if (permissionPair != null && permissionPair.length() == 2) {
                                permissionRequirements.put(permissionPair.getString(0), permissionPair.getString(1));
                            }
                        }
                    }
                }
                // The popup limit, popup chance and product code keep their values when their keys
                // are missing.
                popupDailyLimit = evratoSetting.optInt("popupCommentEveryday", popupDailyLimit);
                popupCommentChance = evratoSetting.optDouble("popupCommentChance", popupCommentChance);
                productCode = evratoSetting.optString("productCode", productCode);
                if (evratoSetting.has("adScore")) {
                    // Unlike the opt calls, getJSONObject throws when "adScore" is not an object,
                    // which ends the parse with false.
                    JSONObject adScoreJ = evratoSetting.getJSONObject("adScore");
                    adScoreEnabled = adScoreJ.optBoolean("enable", adScoreEnabled);
                    score = adScoreJ.optInt("initScore", score);
                    initExpire = adScoreJ.optLong("initExpire", initExpire);
                    // The watch and exchange tables are replaced only while scoring is enabled.
                    if (adScoreEnabled) {
                        // A missing list keeps the current table. An entry that is not a pair
                        // becomes an empty rule, which the score dialog skips.
                        JSONArray watchJa = adScoreJ.optJSONArray("watch");
                        if (watchJa != null) {
                            // Example: "watch": [10, 20, "x"] gives {10, 20, 0}, because optInt
                            // yields 0 for a value it cannot read as a number.
                            watchScores = new int[watchJa.length()];
                            for (int i = 0; i < watchJa.length(); i++) {
                                watchScores[i] = watchJa.optInt(i);
                            }
                        }
                        JSONArray exchangeJa = adScoreJ.optJSONArray("exchange");
                        if (exchangeJa != null) {
                            exchangeRules = new int[exchangeJa.length()][];
                            for (int i = 0; i < exchangeJa.length(); i++) {
                                JSONArray pair = exchangeJa.optJSONArray(i);
                                exchangeRules[i] = new int[0];
                                if (pair != null && pair.length() == 2) {
                                    exchangeRules[i] = new int[]{pair.optInt(0), pair.optInt(1)};
                                }
                            }
                        }
                    } else {
                        // With scoring off the score event is dropped from adEventSettings. This
                        // runs only when "evrato" has "adScore", after the ad events above were
                        // built.
                        adEventSettings.remove("adEventScore");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads the whole asset with one read call, sized by available(), and decodes it with the
     * platform default charset. Any exception leaves the result empty.
     */
    public static String readAsset(AssetManager am, String filename) {
        String str = "";
        try (InputStream in = am.open(filename)) {
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            str = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Reads a string from the application's manifest meta-data. It returns defaultVal when there
     * is no bundle, when the key is absent, or when the package lookup fails.
     */
    public static String getMetaData(Context ctx, String key, String defaultVal) {
        try {
            ApplicationInfo appInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            return metaData == null ? defaultVal : metaData.getString(key, defaultVal);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultVal;
    }

    /**
     * Tests FLAG_DEBUGGABLE in the application info; any exception counts as not debuggable.
     */
    public static boolean isDebuggable(Context context) {
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * On Android 10 and above, a network counts only when it has a cellular, Wi-Fi or Ethernet
     * transport. Earlier versions ask the legacy NetworkInfo whether it is connected. A null
     * context or a missing ConnectivityManager gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Network nw = cm.getActiveNetwork();
                NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
                if (actNw != null) {
                    if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            } else {
                try {
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (null != activeNetwork) {
                        if (activeNetwork.isConnected()) {
                            Log.i("jpylog", "Network is available : true");
                            return true;
                        }
                    }
                } catch (Exception e) {
                    Log.i("jpylog", new StringBuilder("").append(e.getMessage()).toString());
                }
            }
        }
        return false;
    }

    /**
     * Fallback source of view IDs for generateId below API 17; it starts at 1.
     */
    public static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    /**
     * Walks the ContextWrapper chain down to the first Activity, looks up viewId in it and binds
     * that view as the score entry. A context with no Activity in its chain is ignored, and a
     * missing view is handled by bindScoreEntry's null check.
     */
    public static void bindViewById(Context context, int viewId) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                bindScoreEntry(activity, activity.findViewById(viewId));
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
    }

    public static void showAdScoreDialog(Activity activity) {
        // Lazily creates the shared AdScoreDialog with double-checked locking. Every call reuses
        // that object, so its scoreViews list is rebuilt below for each new dialog window.
        if (AdScoreDialog.instance == null) {
            synchronized (AdScoreDialog.class) {
                if (AdScoreDialog.instance == null) {
                    AdScoreDialog.instance = new AdScoreDialog();
                }
            }
        }
        AdScoreDialog scoreDialog = AdScoreDialog.instance;
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Dialog_EvratoRound))
                .create();
        // Back presses and outside touches cannot dismiss the dialog, so the close button's
        // listener is the way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The content view is set after show because AlertDialog installs its own layout when
        // first shown, and that would replace a layout set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.evrato_dialog_adscore);
            // A BitmapDrawable with no bitmap draws nothing, so the window frame behind the custom
            // layout is transparent.
            window.setBackgroundDrawable(new BitmapDrawable());
            window.findViewById(R.id.evrato_btn_adscore_close).setOnClickListener(new AdScoreDialog.CloseButton(scoreDialog, dialog));
            window.findViewById(R.id.evrato_adscore_watch).setOnClickListener(new AdScoreDialog.WatchButton(scoreDialog, activity, dialog));

            // progress cells, one per watch reward
            Window progressWindow = dialog.getWindow();
            if (progressWindow != null) {
                Context context = progressWindow.getContext();
                // Example: density 3.0 and five watch scores give a 540 px row, 108 px cells with
                // 10 px padding, 30 px bars and 60 px labels.
                float density = context.getResources().getDisplayMetrics().density;
                int barHeight = (int) (density * 10.0F);
                int labelHeight = (int) (20.0F * density);
                RelativeLayout progressLayout = progressWindow.findViewById(R.id.evrato_adscore_prog);
                int totalWidth = (int) (density * 180.0F);
                int cellWidth = totalWidth / watchScores.length;
                int cellPadding = (int) ((double) cellWidth * 0.1);
                // Cleared first because the dialog object is shared. Entry i then holds the bar
                // and label of cell i, which lines up with watchScores[i].
                scoreDialog.scoreViews.clear();
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(totalWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                for (int index = 0; index < watchScores.length; index++) {
                    LinearLayout cell = new LinearLayout(context);
                    LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cellWidth,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    cell.setOrientation(LinearLayout.VERTICAL);
                    cell.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
                    TextView bar = new TextView(context);
                    LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, barHeight);
                    TextView label = new TextView(context);
                    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, labelHeight);
                    label.setGravity(Gravity.CENTER);
                    label.setTextSize(14.0F);
                    cell.addView(bar, barParams);
                    cell.addView(label, labelParams);
                    row.addView(cell, cellParams);
                    scoreDialog.scoreViews.add(new Pair<>(bar, label));
                }
                progressLayout.addView(row, rowParams);
            }

            // one row per exchange rule
            Window exchangeWindow = dialog.getWindow();
            if (exchangeWindow != null) {
                Context context = exchangeWindow.getContext();
                float density = context.getResources().getDisplayMetrics().density;
                int rowPadding = (int) (3.0F * density);
                int margin = (int) (10.0F * density);
                int iconSize = (int) (24.0F * density);
                int buttonHeight = (int) (36.0F * density);
                int buttonWidth = (int) (density * 64.0F);
                LinearLayout exchangeLayout = exchangeWindow.findViewById(R.id.evrato_adscore_consume);
                int[] icons = {R.drawable.evrato_ic_exchange_1, R.drawable.evrato_ic_exchange_2,
                        R.drawable.evrato_ic_exchange_3, R.drawable.evrato_ic_exchange_4};
                int index = 0;
                for (int[] rule : exchangeRules) {
                    // The icon follows a rule's position in the list, which counts skipped rules
                    // too, and rules after the fourth reuse the fourth icon: six rules use icons
                    // 1, 2, 3, 4, 4, 4.
                    int icon = icons[Math.min(3, index)];
                    index++;
                    // Entries that are not pairs, such as the empty rules parseConfig makes from
                    // bad input, get no row.
                    if (rule.length == 2) {
                        LinearLayout row = new LinearLayout(context);
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        row.setGravity(Gravity.CENTER_VERTICAL);
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        row.setPadding(0, rowPadding, 0, rowPadding);
                        ImageView iconView = new ImageView(context);
                        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                        iconView.setImageResource(icon);
                        TextView durationView = new TextView(context);
                        LinearLayout.LayoutParams durationParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        durationParams.leftMargin = margin;
                        durationParams.weight = 1.0F;
                        durationView.setText(scoreDialog.formatDuration(rule[0]));
                        durationView.setTextSize(14.0F);
                        TextView costView = new TextView(context);
                        LinearLayout.LayoutParams costParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        costParams.weight = 1.0F;
                        costView.setText(String.format(activity.getString(R.string.evrato_string_adscore_need),
                                Integer.valueOf(rule[1])));
                        costView.setTextSize(14.0F);
                        costView.setGravity(Gravity.END);
                        TextView actionView = new TextView(context);
                        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                        actionParams.leftMargin = margin;
                        actionView.setBackgroundDrawable(activity.getResources()
                                .getDrawable(R.drawable.evrato_round_button_adscore));
                        actionView.setText(R.string.evrato_string_adscore_action);
                        actionView.setTextColor(Color.WHITE);
                        actionView.setTextSize(14.0F);
                        actionView.setGravity(Gravity.CENTER);
                        // Each button holds its own rule array, so an exchange uses that row's
                        // duration and cost.
                        actionView.setOnClickListener(new AdScoreDialog.ExchangeButton(scoreDialog, rule, activity, dialog));
                        row.addView(iconView, iconParams);
                        row.addView(durationView, durationParams);
                        row.addView(costView, costParams);
                        row.addView(actionView, actionParams);
                        exchangeLayout.addView(row, rowParams);
                    }
                }
            }
            // Runs last, once every cell and row exists and all listeners are attached.
            scoreDialog.updateDialog(activity, dialog);
        }
    }

    /**
     * Makes the view visible and opens the score dialog on click only when both scoring and ad
     * events are on. Otherwise the view is set INVISIBLE, which keeps its layout space. A null
     * view is ignored, and each click builds a new dialog window.
     */
    public static void bindScoreEntry(final Activity activity, View view) {
        if (view != null) {
            if (adScoreEnabled && adEventEnabled) {
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAdScoreDialog(activity);
                    }
                });
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Uses View.generateViewId on API 17 and above. Earlier versions take IDs from viewIdCounter
     * with a compare-and-set loop, which retries when another thread changed the counter in
     * between. The loop returns the old value and wraps the counter back to 1 after 0xFFFFFF, so
     * IDs stay between 1 and 0xFFFFFF.
     */
    public static int generateId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        } else {
            while (true) {
                int origValue = viewIdCounter.get();
                int maxValue = 0xFFFFFF;
                int newValue = origValue + 1;
                if (newValue > maxValue) {
                    newValue = 1;
                }
                if (viewIdCounter.compareAndSet(origValue, newValue)) {
                    return origValue;
                }
            }
        }
    }

    public static long adFreeUntil;
}

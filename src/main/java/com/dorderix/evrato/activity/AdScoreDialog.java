package com.dorderix.evrato.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderix.evrato.utils.MISC;
import com.dorderix.evrato.utils.Pair;
import com.dhebgdafa.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Score wall built by MISC.showAdScoreDialog. The score is MISC.score and the ad-free time
 * ends at MISC.adFreeUntil; both are kept in the prefs that StartActivity.onPolicyResult reads.
 */
public class AdScoreDialog {
    public static volatile AdScoreDialog instance;

    /** One bar/label pair per MISC.watchScores entry, filled by MISC.showAdScoreDialog. */
    public final List<Pair<TextView, TextView>> scoreViews = new ArrayList<>();

    /** Watch rewards taken in the current round; the next reward is watchScores[watched]. */
    public int watched = 0;

    /** 1800000 gives "30分钟", 5400000 "1小时30分钟", 90000000 "1天1小时". */
    public static String formatDuration(long ms) {
        long minutes = ms / 60000L;
        long days = minutes / (24 * 60);
        long hours = minutes / 60 % 24;
        long mins = minutes % 60;
        StringBuilder builder = new StringBuilder();
        if (days > 0) {
            builder.append(days).append("天");
        }
        if (hours > 0) {
            builder.append(hours).append("小时");
        }
        if (mins > 0 || builder.length() == 0) {
            builder.append(mins).append("分钟");
        }
        return builder.toString();
    }

    /**
     * Shows the score, the end of the ad-free time and, per watch cell, its reward, with the cells
     * already watched in this round filled.
     */
    public void updateDialog(Activity activity, AlertDialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        ((TextView) window.findViewById(R.id.evrato_adscore_score))
                .setText(String.format(activity.getString(R.string.evrato_string_adscore_score), MISC.score));
        TextView expireView = window.findViewById(R.id.evrato_adscore_expire);
        if (MISC.adFreeUntil > System.currentTimeMillis()) {
            String until = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(MISC.adFreeUntil));
            expireView.setText(String.format(activity.getString(R.string.evrato_string_adscore_expire), until));
        } else {
            expireView.setText(R.string.evrato_string_adscore_no_expire);
        }
        for (int index = 0; index < scoreViews.size(); index++) {
            Pair<TextView, TextView> cell = scoreViews.get(index);
            cell.first.setBackgroundColor(index < watched ? 0xFFBF360C : 0xFFDDDDDD);
            cell.second.setText("+" + MISC.watchScores[index]);
        }
    }

    /** Writes the score and the end of the ad-free time to the prefs StartActivity reads. */
    public static void save(Context context) {
        context.getSharedPreferences("evrato.adscore_score", Context.MODE_PRIVATE).edit()
                .putInt("evrato.adscore_score", MISC.score).apply();
        context.getSharedPreferences("evrato.adscore_expire", Context.MODE_PRIVATE).edit()
                .putLong("evrato.adscore_expire", MISC.adFreeUntil).apply();
    }

    /**
     * First launch: grants the configured ad-free time (initExpire ms from now) and the initial
     * score, and tells the user when there is time to grant.
     */
    public static void show(Activity activity, long expire) {
        MISC.adFreeUntil = System.currentTimeMillis() + expire;
        save(activity);
        if (expire > 0) {
            Toast.makeText(activity, String.format(activity.getString(R.string.evrato_string_adscore_gift),
                    formatDuration(expire)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Close button of the score wall.
     */
    public static class CloseButton implements View.OnClickListener {
        public final AdScoreDialog scoreDialog;
        public final AlertDialog dialog;

        public CloseButton(AdScoreDialog scoreDialog, AlertDialog dialog) {
            this.scoreDialog = scoreDialog;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Watch button of the score wall: shows an ad of the "adEventScore" event; when one is shown, the
     * next reward of MISC.watchScores is added to the score. The cells restart after the last one.
     */
    public static class WatchButton implements View.OnClickListener {
        public final AdScoreDialog scoreDialog;
        public final Activity activity;
        public final AlertDialog dialog;

        public WatchButton(AdScoreDialog scoreDialog, Activity activity, AlertDialog dialog) {
            this.scoreDialog = scoreDialog;
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            JSONObject config = MISC.adEventSettings.get("adEventScore");
            // showAdFromConfig uses only its arguments and MISC, so a bare StartActivity serves.
            if (config != null && new StartActivity().showAdFromConfig(config, activity, false)) {
                int index = scoreDialog.watched % MISC.watchScores.length;
                MISC.score += MISC.watchScores[index];
                scoreDialog.watched = index + 1;
                AdScoreDialog.save(activity);
                scoreDialog.updateDialog(activity, dialog);
            } else {
                Toast.makeText(activity, R.string.evrato_string_adscore_no_ad, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Exchange button of one rule {duration in ms, score cost}: takes the cost and extends the ad-free
     * time MISC.adFreeUntil by the duration, or says how much score is missing.
     */
    public static class ExchangeButton implements View.OnClickListener {
        public final AdScoreDialog scoreDialog;
        public final int[] rule;
        public final Activity activity;
        public final AlertDialog dialog;

        public ExchangeButton(AdScoreDialog scoreDialog, int[] rule, Activity activity, AlertDialog dialog) {
            this.scoreDialog = scoreDialog;
            this.rule = rule;
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (MISC.score >= rule[1]) {
                MISC.score -= rule[1];
                // Time already granted and not yet used is kept; the new time is added after it.
                MISC.adFreeUntil = Math.max(System.currentTimeMillis(), MISC.adFreeUntil) + rule[0];
                AdScoreDialog.save(activity);
                scoreDialog.updateDialog(activity, dialog);
                Toast.makeText(activity, String.format(activity.getString(R.string.evrato_string_adscore_succeed),
                        AdScoreDialog.formatDuration(rule[0])), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, String.format(activity.getString(R.string.evrato_string_adscore_short),
                        rule[1] - MISC.score), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

package com.dorderix.evrato.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.dorderix.evrato.utils.MISC;
import com.dhebgdafa.R;

/**
 * Exchange button of one rule {duration in ms, score cost}: takes the cost and extends the ad-free
 * time MISC.lastEventTime by the duration, or says how much score is missing.
 */
public class AdScoreDialog$3 implements View.OnClickListener {
    public final AdScoreDialog scoreDialog;
    public final int[] rule;
    public final Activity activity;
    public final AlertDialog dialog;

    public AdScoreDialog$3(AdScoreDialog scoreDialog, int[] rule, Activity activity, AlertDialog dialog) {
        this.scoreDialog = scoreDialog;
        this.rule = rule;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (MISC.initScore >= rule[1]) {
            MISC.initScore -= rule[1];
            // Time already granted and not yet used is kept; the new time is added after it.
            MISC.lastEventTime = Math.max(System.currentTimeMillis(), MISC.lastEventTime) + rule[0];
            AdScoreDialog.save(activity);
            scoreDialog.updateDialog(activity, dialog);
            Toast.makeText(activity, String.format(activity.getString(R.string.evrato_string_adscore_succeed),
                    AdScoreDialog.formatDuration(rule[0])), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, String.format(activity.getString(R.string.evrato_string_adscore_short),
                    rule[1] - MISC.initScore), Toast.LENGTH_SHORT).show();
        }
    }
}

package com.dorderix.evrato.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.dorderix.evrato.utils.MISC;
import com.dhebgdafa.R;

import org.json.JSONObject;

/**
 * Watch button of the score wall: shows an ad of the "adEventScore" event; when one is shown, the
 * next reward of MISC.watchScores is added to the score. The cells restart after the last one.
 */
public class AdScoreDialog$2 implements View.OnClickListener {
    public final AdScoreDialog scoreDialog;
    public final Activity activity;
    public final AlertDialog dialog;

    public AdScoreDialog$2(AdScoreDialog scoreDialog, Activity activity, AlertDialog dialog) {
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
            MISC.initScore += MISC.watchScores[index];
            scoreDialog.watched = index + 1;
            AdScoreDialog.save(activity);
            scoreDialog.updateDialog(activity, dialog);
        } else {
            Toast.makeText(activity, R.string.evrato_string_adscore_no_ad, Toast.LENGTH_SHORT).show();
        }
    }
}

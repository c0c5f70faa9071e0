/*
 * Tests of the score wall dialog. The dialog opens from a view bound with MISC.bindScoreEntry or
 * through MISC.showAdScoreDialog. The first test loads cfg.json, then clicks watch and exchange
 * and checks MISC.score and MISC.adFreeUntil, their preferences and the dialog texts. The second
 * test shows that a partial config still opens the wall.
 */
package com.dorderix.evrato.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dhebgdafa.R;
import com.dorderix.evrato.utils.MISC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** W7: the score wall opened from a score entry. */
@RunWith(RobolectricTestRunner.class)
public class AdScoreDialogTest {
    @Before
    public void setUp() {
        WrapperState.reset();
    }

    /**
     * Reads the current text of a TextView inside the dialog.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void watchAddsTheNextRewardAndExchangeBuysAdFreeTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The rewards and exchange costs checked below come from the bundled cfg.json asset.
        assertTrue(MISC.parseConfig(MISC.readAsset(activity.getAssets(), "cfg.json")));
        MISC.score = 12;
        MISC.bindScoreEntry(activity, activity.findViewById(android.R.id.content));
        activity.findViewById(android.R.id.content).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前积分：12", text(dialog, R.id.evrato_adscore_score));
        assertEquals("当前未开启免广告", text(dialog, R.id.evrato_adscore_expire));
        // Five reward views come from the config's watch list; scoreViews.get(0) is the first
        // reward.
        assertEquals(5, AdScoreDialog.instance.scoreViews.size());

        // watch: the ad of adEventScore starts, the first reward (12) is added and kept
        dialog.findViewById(R.id.evrato_adscore_watch).performClick();
        // Watch starts the ad of adEventScore and adds the first reward at once: 12 + 12 = 24. The
        // new score is also saved to its preference.
        assertEquals(GDTFullVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(24, MISC.score);
        assertEquals(24, activity.getSharedPreferences("evrato.adscore_score", 0).getInt("evrato.adscore_score", 0));
        assertEquals("+12", AdScoreDialog.instance.scoreViews.get(0).second.getText().toString());

        // exchange the 3 h rule (32): too short, nothing taken
        LinearLayout rules = (LinearLayout) dialog.findViewById(R.id.evrato_adscore_consume);
        // Four exchange rows. Child 3 of each row is its button. Row 2 costs 32, so with 24 the
        // toast reports 32 - 24 = 8 missing, and score and adFreeUntil stay as they were.
        assertEquals(4, rules.getChildCount());
        ((ViewGroup) rules.getChildAt(2)).getChildAt(3).performClick();
        assertEquals("积分不足，还差8积分", ShadowToast.getTextOfLatestToast());
        assertEquals(24, MISC.score);
        assertEquals(0, MISC.adFreeUntil);

        // exchange the 30 min rule (10): cost taken, ad-free time set and kept
        ((ViewGroup) rules.getChildAt(0)).getChildAt(3).performClick();
        // Row 0 gives 30 minutes for 10 points: 24 - 10 = 14. now is read after the click, so
        // adFreeUntil is at most now + 1800000 ms. The lower bound allows one minute of slack.
        long now = System.currentTimeMillis();
        assertEquals(14, MISC.score);
        assertTrue(MISC.adFreeUntil > now + 29 * 60 * 1000 && MISC.adFreeUntil <= now + 30 * 60 * 1000);
        assertEquals(MISC.adFreeUntil,
                activity.getSharedPreferences("evrato.adscore_expire", 0).getLong("evrato.adscore_expire", 0));
        assertTrue(text(dialog, R.id.evrato_adscore_expire).startsWith("免广告至："));

        // during ad-free time no ad is shown, so nothing is earned
        dialog.findViewById(R.id.evrato_adscore_watch).performClick();
        // While ad-free time runs, watch starts no ad and adds no points.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(14, MISC.score);

        dialog.findViewById(R.id.evrato_btn_adscore_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void missingWatchListAndABadExchangeEntryStillOpenTheWall() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // adScore is enabled with no watch list and two exchange entries. The second entry has
        // only one value.
        assertTrue(MISC.parseConfig("{\"evrato\":{\"adScore\":{\"enable\":true,\"exchange\":[[60000,3],[1]]}}}"));
        MISC.showAdScoreDialog(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The wall still shows five reward views, and only the complete exchange entry becomes a
        // row.
        assertEquals(5, AdScoreDialog.instance.scoreViews.size());
        assertEquals(1, ((LinearLayout) dialog.findViewById(R.id.evrato_adscore_consume)).getChildCount());
    }
}

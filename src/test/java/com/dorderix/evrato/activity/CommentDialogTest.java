/*
 * Tests MainActivity.showCommentDialog against MISC.launchTimes, popupDailyLimit and
 * popupCommentChance. Each day's count is kept in a preference as the date plus "-" and the count.
 * The test checks, through the stored count and CommentDialog.instance, when the dialog shows and
 * when its close button hides it.
 */
package com.dorderix.evrato.activity;

import static org.junit.Assert.*;

import android.app.Activity;

import com.dhebgdafa.R;
import com.dorderix.evrato.utils.MISC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The rate-us dialog's rules: from the third launch, within the daily limit and the chance. */
@RunWith(RobolectricTestRunner.class)
public class CommentDialogTest {
    @Before
    public void setUp() {
        WrapperState.reset();
    }

    /**
     * The value is "yyyy-MM-dd-count", for example today + "-2". It is empty while no dialog has
     * been counted.
     */
    private static String countOf(Activity activity) {
        return activity.getSharedPreferences("evrato.comment_dialog_count", 0).getString("evrato.comment_dialog_count", "");
    }

    @Test
    public void shownAtMostTheDailyLimitAndNotWhenTheDrawFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis()));
        MISC.launchTimes = 2;
        MISC.popupDailyLimit = 2;
        // A chance of 0.0 means the draw never passes: no dialog is created and nothing is
        // counted.
        MISC.popupCommentChance = 0.0;
        MainActivity.showCommentDialog(activity);
        assertNull(CommentDialog.instance);
        assertEquals("", countOf(activity));

        // With chance 1.0, two shows reach the daily limit of 2. The third call leaves the last
        // dialog hidden and the count unchanged.
        MISC.popupCommentChance = 1.0;
        MainActivity.showCommentDialog(activity);
        CommentDialog.instance.dialog.findViewById(R.id.evrato_comment_btn_close).performClick();
        assertFalse(CommentDialog.instance.dialog.isShowing());
        MainActivity.showCommentDialog(activity);
        CommentDialog.instance.dialog.dismiss();
        assertEquals(today + "-2", countOf(activity));
        MainActivity.showCommentDialog(activity);
        assertFalse(CommentDialog.instance.dialog.isShowing());

        // a count from an earlier day starts over
        activity.getSharedPreferences("evrato.comment_dialog_count", 0).edit()
                .putString("evrato.comment_dialog_count", "2000-01-01-2").commit();
        // A count stored for an earlier day is not carried over, so the dialog shows and the count
        // starts again at 1.
        MainActivity.showCommentDialog(activity);
        assertTrue(CommentDialog.instance.dialog.isShowing());
        assertEquals(today + "-1", countOf(activity));

        // an unlisted productCode gets the plain layout, whose close button works
        CommentDialog.instance.dialog.dismiss();
        // A productCode the dialog does not list gets the plain layout, which has the same close
        // button id.
        MISC.productCode = "other";
        MainActivity.showCommentDialog(activity);
        CommentDialog.instance.dialog.findViewById(R.id.evrato_comment_btn_close).performClick();
        assertFalse(CommentDialog.instance.dialog.isShowing());
    }
}

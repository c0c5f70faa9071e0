/*
 * Tests StartActivity.showExitAd with both exit dialogs, through the static TTDialogExit.instance
 * and GDTDialogExit.instance. TT is used while no adEventExit is set, and GDT once adEventExit
 * maps to GDTExit. Each test checks what fills the ad container, MISC.adShowing, and whether
 * cancel keeps the activity or confirm finishes it.
 */
package com.dorderix.evrato.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dhebgdafa.R;
import com.dorderix.evrato.utils.MISC;
import com.dorderix.evrato.utils.Pair;
import com.dorderix.evrato.utils.ThreadLoadAds;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** W4: the TT and GDT exit dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        WrapperState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void ttExitShowsTheCachedSplashOnceThenTheIcon() {
        final View adView = new TextView(activity);
        // A stub splash ad in the cache returns a plain TextView as its view and ignores its
        // listeners; the second half of the pair is null.
        ThreadLoadAds.splashCache = new Pair<TTSplashAd, Pair<java.lang.reflect.Method, String>>(new TTSplashAd() {
            public View getSplashView() { return adView; }
            public int getInteractionType() { return 2; }
            public void setSplashInteractionListener(AdInteractionListener listener) { }
            public void setDownloadListener(TTAppDownloadListener listener) { }
        }, null);
        // The first exit shows the cached view, marks an ad as showing and empties the cache, so
        // the ad can be used only once.
        StartActivity.showExitAd(activity);
        TTDialogExit exit = TTDialogExit.instance;
        assertSame(adView, exit.container.getChildAt(0));
        assertTrue(MISC.adShowing);
        assertNull(ThreadLoadAds.splashCache);
        // Cancel closes the dialog and clears adShowing, but the activity stays open.
        exit.dialog.findViewById(R.id.evrato_dialog_exit_cancel).performClick();
        assertFalse(exit.dialog.isShowing());
        assertFalse(MISC.adShowing);
        assertFalse(activity.isFinishing());

        // With the cache empty the same dialog shows an ImageView icon, and confirm finishes the
        // activity.
        StartActivity.showExitAd(activity);
        assertTrue(exit.container.getChildAt(0) instanceof ImageView);
        exit.dialog.findViewById(R.id.evrato_dialog_exit_confirm).performClick();
        assertFalse(exit.dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gdtExitShowsTheSplashAdOrTheIcon() throws Exception {
        // Over the whole range '0-100', adEventExit maps to GDTExit, which selects the GDT exit
        // dialog. Before posId is set, the container holds the icon.
        MISC.adEventSettings.put("adEventExit", new JSONObject().put("0-100", "GDTExit"));
        StartActivity.showExitAd(activity);
        GDTDialogExit exit = GDTDialogExit.instance;
        assertTrue(exit.dialog.isShowing());
        assertTrue(exit.adContainer.getChildAt(0) instanceof ImageView);
        exit.dialog.findViewById(R.id.evrato_dialog_exit_cancel).performClick();
        assertFalse(exit.dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Once posId is set, the exit marks an ad as showing. Idling the looper lets one view that
        // is not the icon fill the container.
        GDTSplashActivity.posId = "8000000000000001";
        StartActivity.showExitAd(activity);
        assertTrue(MISC.adShowing);
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout container = exit.adContainer;
        assertEquals(1, container.getChildCount());
        assertFalse(container.getChildAt(0) instanceof ImageView);
        // Confirm empties the container, clears adShowing and finishes the activity.
        exit.dialog.findViewById(R.id.evrato_dialog_exit_confirm).performClick();
        assertEquals(0, container.getChildCount());
        assertFalse(MISC.adShowing);
        assertTrue(activity.isFinishing());
    }
}

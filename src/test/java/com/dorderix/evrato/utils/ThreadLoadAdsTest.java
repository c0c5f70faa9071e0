/*
 * Checks the TT banner preload: the loader thread fills an empty cache, showing moves the banner
 * from the cache into the screen's injected container and a new load follows, and destroy drops
 * the screen from TTBannerClass.activities. The test resets wrapper state itself, queues a loader
 * through init, starts the thread and then polls the cache.
 */
package com.dorderix.evrato.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dhebgdafa.R;
import com.dorderix.evrato.activity.WrapperState;
import com.dorderix.evrato.activity.MainActivity;
import com.dorderix.evrato.activity.TTBannerClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** W6: TT banner preload. */
@RunWith(RobolectricTestRunner.class)
public class ThreadLoadAdsTest {
    /**
     * Polls up to 1500 × 20 ms = 30 s, idling the main looper each round so that callbacks posted
     * there can run. If the cache is still null, the return line throws a NullPointerException and
     * the test fails.
     */
    static TTNativeExpressAd awaitBanner() throws InterruptedException {
        for (int i = 0; i < 1500 && ThreadLoadAds.bannerCache == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ThreadLoadAds.bannerCache.first;
    }

    @Test
    public void queuedLoaderFillsTheEmptyCacheAndShowAttachesTheBanner() throws Exception {
        WrapperState.reset();
        TTBannerClass.init(RuntimeEnvironment.getApplication(), "5000001", "tt", "900000001");
        TTBannerClass.init(RuntimeEnvironment.getApplication(), "5000001", "tt", "900000001");
        // Two inits with the same ids leave one loader queued, so repeated inits do not stack
        // loads.
        assertEquals(1, ThreadLoadAds.loaderQueue.size());

        ThreadLoadAds.startThread();
        TTNativeExpressAd ad = awaitBanner();
        assertEquals(Boolean.TRUE, ad.getExpressAdView().getTag(R.id.evrato_tag_is_rendered));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TTBannerClass.show(main);
        // Showing takes the banner out of the cache, which stays null until the loader refills it.
        assertNull(ThreadLoadAds.bannerCache);
        FrameLayout container = TTBannerClass.getInjectedLayout(main);
        assertSame(ad.getExpressAdView(), container.getChildAt(0));
        assertSame(ad, container.getTag(R.id.evrato_tag_container_ttbanner));

        // the emptied cache is filled again with a new banner
        assertNotSame(ad, awaitBanner());

        // shown again, as on a resume: destroy still lets the screen go
        TTBannerClass.show(main);
        TTBannerClass.destroy(main);
        assertFalse(TTBannerClass.activities.contains(main));
    }
}

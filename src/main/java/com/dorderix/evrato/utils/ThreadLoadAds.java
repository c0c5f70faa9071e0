package com.dorderix.evrato.utils;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dhebgdafa.R;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Preloads TT ads on a background thread so that they are ready when shown. Each cache holds one
 * ready ad together with the loader that made it; whoever shows the ad empties the cache, and the
 * thread then runs that loader again.
 */
public class ThreadLoadAds {
    /** How often the thread looks at the caches. */
    public static final long CHECK_INTERVAL_MS = 1000;
    /** How long one load may take before the thread goes on. */
    public static final long LOAD_TIMEOUT_MS = 10000;

    public static volatile Pair<TTSplashAd, Pair<Method, String>> splashCache;
    public static volatile Pair<TTNativeExpressAd, Pair<Method, String>> bannerCache;
    /** Loaders: a static method (String codeId, Pair loader) and the code id to load. */
    public static final Queue<Pair<Method, String>> loaderQueue = new ConcurrentLinkedQueue<>();

    public static Thread thread;

    /**
     * Starts the loader thread once. Every CHECK_INTERVAL_MS it runs each queued loader; a loader
     * returns at once while its cache is full.
     */
    public static synchronized void startThread() {
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    for (Pair<Method, String> loader : loaderQueue) {
                        try {
                            loader.first.invoke(null, loader.second, loader);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        Thread.sleep(CHECK_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "ThreadLoadAds");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Loads and renders one TT express banner for codeId when bannerCache is empty, and waits (up
     * to LOAD_TIMEOUT_MS) until it is done. A rendered banner's view is tagged
     * evrato_tag_is_rendered = TRUE and the ad cached with its loader. Runs on the loader thread;
     * the SDK answers on the main looper.
     */
    public static void loadTTBannerAd(String codeId, final Pair loader) {
        if (bannerCache != null) {
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        DisplayMetrics dm = TTAdManagerHolder.context.getResources().getDisplayMetrics();
        float widthDp = dm.widthPixels / dm.density;
        // same 6.4:1 banner shape as the GDT banner
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setExpressViewAcceptedSize(widthDp, widthDp / 6.4f)
                .build();
        TTAdManagerHolder.get().createAdNative(TTAdManagerHolder.context).loadBannerExpressAd(adSlot,
                new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.d("ThreadLoadAds", "loadTTBannerAd onError: " + code + ", " + message);
                        done.countDown();
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        if (ads == null || ads.isEmpty()) {
                            done.countDown();
                            return;
                        }
                        final TTNativeExpressAd ad = ads.get(0);
                        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                Log.d("ThreadLoadAds", "onAdClicked: ");
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                Log.d("ThreadLoadAds", "onAdShow: ");
                            }

                            @Override
                            public void onRenderFail(View view, String message, int code) {
                                Log.d("ThreadLoadAds", "onRenderFail: " + code + ", " + message);
                                ad.destroy();
                                done.countDown();
                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                view.setTag(R.id.evrato_tag_is_rendered, Boolean.TRUE);
                                //noinspection unchecked
                                bannerCache = new Pair<TTNativeExpressAd, Pair<Method, String>>(ad, loader);
                                done.countDown();
                            }
                        });
                        ad.render();
                    }
                });
        try {
            done.await(LOAD_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

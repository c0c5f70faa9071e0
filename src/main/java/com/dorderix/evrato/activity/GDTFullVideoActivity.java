/*
 * Activity that loads a full-screen interstitial ad, shows it once its video is cached, and then
 * finishes with a "gotoNextActivity" result. onCreate sets MISC.adShowing and starts the load, and
 * from onADReceive on the activity is also the media listener, so video callbacks reach it.
 * Closing, no ad, a video error and a failed render all end through finishWithResult, which clears
 * MISC.adShowing. The back key is swallowed, so only those callbacks close it.
 */
package com.dorderix.evrato.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dorderix.evrato.utils.GDTAdHolder;
import com.dorderix.evrato.utils.MISC;
import com.dhebgdafa.R;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

public class GDTFullVideoActivity extends Activity implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {
    public UnifiedInterstitialAD interstitialAd = null;
    /**
     * Placement id set by init; when empty, onCreate finishes at once.
     */
    public static String posId = "";

    public static void init(Context context, String appid, String sign, String posID) {
        GDTAdHolder.initAds(context, appid);
        posId = posID;
    }

    /**
     * Returns true whatever posId holds.
     */
    public static boolean isValid() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrato_activity_fullscreen);

        if (posId.isEmpty()) {
            finishWithResult(false);
        } else {
            MISC.adShowing = true;
            // A new activity instance starts with null, so each launch creates its own ad object.
            if (interstitialAd == null) {
                interstitialAd = new UnifiedInterstitialAD(this, posId, this);
            }
            // Loads only when the ad is not already valid, so an ad that is still usable is not
            // fetched again.
            if (!interstitialAd.isValid()) {
                interstitialAd.setVideoPlayPolicy(1);
                interstitialAd.loadFullScreenAD();
            }
        }
    }

    /**
     * Always sets RESULT_OK with "gotoNextActivity", whether an ad was shown or not, so the caller
     * moves on in every case. Each call in this class passes false.
     */
    public final void finishWithResult(boolean disableTransition) {
        Intent result = new Intent();
        result.putExtra("result", "gotoNextActivity");
        setResult(RESULT_OK, result);
        if (disableTransition) {
            // Delays finish by 100 ms. MISC.adShowing is still cleared right away, before the
            // activity actually finishes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
        } else {
            finish();
        }
        MISC.adShowing = false;
    }

    public void onADReceive() {
        // The media listener is attached only once the ad arrives, so video callbacks start after
        // onADReceive.
        interstitialAd.setMediaListener(this);
        Log.d(TAG, "eCPMLevel = " + interstitialAd.getECPMLevel());
    }

    private static final String TAG = "GDTFullVideoActivity ";

    @Override
    public void onVideoCached() {
        // Shows the ad only if it is still valid when the video finishes caching.
        if (interstitialAd != null && interstitialAd.isValid()) {
            interstitialAd.showFullScreenAD(GDTFullVideoActivity.this);
        }
        Log.i(TAG, "onVideoCached");
    }

    public void onNoAD(AdError adError) {
        Log.i(TAG, "onNoAD: " + String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s", adError.getErrorCode(),
                adError.getErrorMsg()));
        // Having no ad, a close, a video error and a failed render all end the activity with the same result.
        finishWithResult(false);
    }

    @Override
    public void onADOpened() {
        Log.i(TAG, "onADOpened");
    }

    public void onADExposure() {
        // Stamps the shared ad time when the ad is first seen.
        MISC.lastAdTime = System.currentTimeMillis();
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClicked() {
        Log.i(TAG, "onADClicked : " + (interstitialAd.getExt() != null ? interstitialAd.getExt().get("clickUrl") : ""));
    }

    public void onADClosed() {
        // The time is stamped again on close, so MISC.lastAdTime marks when the ad ended.
        MISC.lastAdTime = System.currentTimeMillis();
        Log.i(TAG, "onADClosed");
        finishWithResult(false);
    }

    @Override
    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication");
    }

    /*
     * 视频流程回调
     */
    @Override
    public void onVideoInit() {
        Log.i(TAG, "onVideoInit");
    }

    @Override
    public void onVideoLoading() {
        Log.i(TAG, "onVideoLoading");
    }

    @Override
    public void onVideoReady(long l) {
        Log.i(TAG, "onVideoReady, duration = " + l);
    }

    @Override
    public void onVideoStart() {
        Log.i(TAG, "onVideoStart");
    }

    @Override
    public void onVideoPause() {
        Log.i(TAG, "onVideoPause");
    }

    @Override
    public void onVideoComplete() {
        Log.i(TAG, "onVideoComplete");
    }

    @Override
    public void onVideoError(AdError adError) {
        Log.i(TAG, "onVideoError, code = " + adError.getErrorCode() + ", msg = " + adError.getErrorMsg());
        finishWithResult(false);
    }

    @Override
    public void onVideoPageOpen() {
        Log.i(TAG, "onVideoPageOpen");
    }

    @Override
    public void onVideoPageClose() {
        Log.i(TAG, "onVideoPageClose");
    }

    @Override
    public void onRenderSuccess() {
        Log.i(TAG, "onRenderSuccess");
    }

    @Override
    public void onRenderFail() {
        Log.i(TAG, "onRenderFail");
        finishWithResult(false);
    }

    /**
     * Because super is not called, the activity stays open until an ad callback finishes it.
     */
    @Override
    public void onBackPressed() {
        // 舍弃物理返回键
    }
}

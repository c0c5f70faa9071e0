/*
 * Activity that shows a splash ad in evrato_full_container and finishes with a "gotoNextActivity"
 * result. It finishes when the ad is dismissed, fails, zooms out, or the activity returns to the
 * foreground. onCreate sets MISC.adShowing and calls fetchAndShowIn, and finishWithResult clears
 * it. The resumed flag makes every resume after the first end the activity, for example after an
 * ad click opens another page. Back key presses are consumed so the user cannot leave by key.
 */
package com.dorderix.evrato.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorderix.evrato.utils.GDTAdHolder;
import com.dorderix.evrato.utils.MISC;
import com.dhebgdafa.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.util.AdError;

public class GDTSplashActivity extends Activity implements SplashADZoomOutListener,SplashADListener {

    public static String posId = "";
    public SplashAD splashAd;
    /**
     * False until the first onResume, so only a later resume triggers finishWithResult.
     */
    public boolean resumed=false;
    public static void init(Context context, String appid, String sign, String posID) {
        GDTAdHolder.initAds(context, appid);
        posId = posID;
    }
    /**
     * Reported to the SDK by isSupportZoomOut; false unless set.
     */
    public boolean supportZoomOut=false;
    @Override
    public boolean isSupportZoomOut() {
        return supportZoomOut;
    }

    public static boolean isValid() {
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrato_activity_fullscreen);
        final ViewGroup container = findViewById(R.id.evrato_full_container);
        // With no placement id it finishes at once, giving the same result as after an ad.
        if (posId.isEmpty()) {
            finishWithResult(false);
        }
        else {
            MISC.adShowing=true;
            splashAd = new SplashAD(this,(View) null,posId,this,0);
            // Loads and shows the ad in one call inside evrato_full_container.
            splashAd.fetchAndShowIn(container);
        }
    }

    /**
     * Always sets RESULT_OK with "gotoNextActivity". Only onCreate's empty-posId path passes
     * false; the ad callbacks pass true, which delays finish by 100 ms while adShowing clears at
     * once.
     */
    public final void finishWithResult(boolean disableTransition) {
        Intent result = new Intent();
        result.putExtra("result", "gotoNextActivity");
        setResult(RESULT_OK, result);
        if(disableTransition){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },100);
        }else{
            finish();
        }
        MISC.adShowing=false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onCreate; any later one means the user came back, so the splash
        // ends.
        if(resumed) {
            finishWithResult(true);
        }
        resumed=true;
    }
    private static final String TAG="GDTSplashActivity ";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, and home if it is delivered, so the splash cannot be left
        // by key.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                return true;
            default:
                return super.onKeyDown(keyCode,event);
        }
    }

    @Override
    public void onZoomOut() {
        // Ends the splash when the ad zooms out, but only if isSupportZoomOut has returned true.
        finishWithResult(true);
    }

    @Override
    public void onZoomOutPlayFinish() {
        //No action
    }

    @Override
    public void onADPresent() {
        Log.i(TAG, "onADPresent: ");
    }

    @Override
    public void onADClicked() {
        Log.i(TAG, "onADClicked: " + (splashAd.getExt() != null ? splashAd.getExt().get("clickUrl") : ""));
    }

    @Override
    public void onADTick(long l) {
        Log.i(TAG, "SplashADTick " + l + "ms");
    }

    @Override
    public void onADExposure() {
        Log.i(TAG,"onADExposure");
        MISC.lastAdTime = System.currentTimeMillis();
    }

    @Override
    public void onADDismissed() {
        Log.i(TAG,"onADDismissed");
        // Stamps the shared ad time before finishing, so callers can read when the last ad ended.
        MISC.lastAdTime = System.currentTimeMillis();
        finishWithResult(true);
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i(TAG, "onNoAD, eCode=" + adError.getErrorCode() + ", errorMsg=" + adError.getErrorMsg());
        finishWithResult(true);
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        Log.i(TAG, "onADLoaded: " + "expireTimestamp: " + expireTimestamp + ", eCPMLevel = " + splashAd.getECPMLevel());
    }
}

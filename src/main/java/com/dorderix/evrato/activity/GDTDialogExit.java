/*
 * Handles splash-ad callbacks for an ad shown inside an exit dialog, and holds that dialog's
 * button handlers. When no ad arrives, onNoAD swaps the ad for the app's launcher icon in a square
 * box and narrows the button row to match. Exposure and dismissal stamp the shared
 * MISC.lastAdTime. Both button handlers empty adContainer, clear MISC.adShowing and dismiss the
 * dialog. ExitButton then finishes the activity, or its whole affinity on API 16 and up, while
 * CancelButton leaves the app running.
 */
package com.dorderix.evrato.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorderix.evrato.utils.MISC;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.util.AdError;

/**
 * Listener for a splash ad shown inside an exit dialog. activity, adContainer, buttonLayout,
 * splashAD and dialog must be set before callbacks arrive, since they are used without null
 * checks.
 */
public class GDTDialogExit implements SplashADZoomOutListener, SplashADListener {
    /**
     * Static slot for a shared instance; volatile so a write on one thread is seen by others. No
     * code here assigns it.
     */
    public volatile static GDTDialogExit instance = null;
    public static String posId = "";

    /**
     * Returned to the SDK by isSupportZoomOut; false unless the caller sets it.
     */
    public boolean supportZoomOut = false;
    public Activity activity;
    public FrameLayout adContainer;

    public LinearLayout buttonLayout;
    public SplashAD splashAD;
    public AlertDialog dialog;

    @Override
    public void onZoomOut() {
    }

    @Override
    public void onADDismissed() {
        Log.i("GDTDialogExit", "onADDismissed");
        // Records when an ad last ended in the timestamp shared through MISC.
        MISC.lastAdTime = System.currentTimeMillis();
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i(
                "GDTDialogExit",
                "onNoAD, eCode=" + adError.getErrorCode() + ", errorMsg=" + adError.getErrorMsg());
        //fallback

        adContainer.removeAllViews();

        // Clears MISC.adShowing, as the activities here do when they finish.
        MISC.adShowing = false;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Square box at 60% of screen width with 15% padding on each side. On a 1080 px screen,
        // size = 648 and padding = 162, leaving 324 px for the icon.
        int size = (int) (Math.ceil(0.6 * dm.widthPixels));
        int padding=(int) (Math.ceil(0.15 * dm.widthPixels));

        ImageView logo = new ImageView(activity);
        String packageName = activity.getApplicationContext().getPackageName();
        Resources resources = activity.getResources();
        // Looks up the launcher icon by name at run time; getIdentifier returns 0 when no such
        // mipmap exists, and the ImageView is then left empty but still fills the box.
        int resId = resources.getIdentifier("ic_launcher", "mipmap", packageName);
        if (resId != 0) {
            logo.setImageResource(resId);
        }
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        logo.setLayoutParams(params);
        // FIT_XY stretches the icon over the padded area without keeping its aspect ratio.
        logo.setScaleType(ImageView.ScaleType.FIT_XY);

        adContainer.removeAllViews();
        adContainer.addView(logo);
        // Replaces adContainer's layout params with RelativeLayout params, which assumes its
        // parent is a RelativeLayout.
        adContainer.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        adContainer.setPadding(padding, padding, padding, padding);

        RelativeLayout.LayoutParams dialogViewLayoutParams =  (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
        // Narrows the dialog content to the same width. This assumes buttonLayout sits in a
        // RelativeLayout.
        dialogViewLayoutParams.width = size;
    }

    @Override
    public boolean isSupportZoomOut() {
        return supportZoomOut;
    }

    @Override
    public void onADPresent() {
        Log.i("GDTDialogExit", "onADPresent: ");
    }

    @Override
    public void onADClicked() {
        Log.i(
                "GDTDialogExit",
                "onADClicked: "
                        + (splashAD.getExt() != null ? splashAD.getExt().get("clickUrl") : ""));
    }

    @Override
    public void onADTick(long l) {
        Log.i("GDTDialogExit", "SplashADTick " + l + "ms");
    }

    @Override
    public void onADExposure() {
        Log.i("GDTDialogExit", "onADExposure");
        // Stamps the shared ad time on exposure too, so it is set even if onADDismissed never
        // arrives.
        MISC.lastAdTime = System.currentTimeMillis();
    }

    @Override
    public void onZoomOutPlayFinish() {
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        Log.i(
                "GDTDialogExit",
                "onADLoaded: "
                        + "expireTimestamp: "
                        + expireTimestamp
                        + ", eCPMLevel = "
                        + splashAD.getECPMLevel());
    }

    /**
     * Exit button handler: clears the ad, closes the dialog, then ends the activity.
     */
    public static class ExitButton implements View.OnClickListener {
        public final GDTDialogExit dialogExit;
        public final Activity activity;
        public ExitButton(GDTDialogExit dialogExit, Activity activity) {
            this.dialogExit = dialogExit;
            this.activity = activity;
        }
        @Override
        public void onClick(View v) {
            dialogExit.adContainer.removeAllViews();
            MISC.adShowing=false;
            dialogExit.dialog.dismiss();

            // finishAffinity exists only from API 16; older versions finish only this activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.finishAffinity();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Cancel button handler: it clears the ad and closes the dialog; the app keeps running.
     */
    public static class CancelButton implements View.OnClickListener {
        public final GDTDialogExit dialogExit;
        public CancelButton(GDTDialogExit dialogExit) {
            this.dialogExit = dialogExit;
        }
        @Override
        public void onClick(View v) {
            dialogExit.adContainer.removeAllViews();
            MISC.adShowing=false;
            dialogExit.dialog.dismiss();
        }
    }
}

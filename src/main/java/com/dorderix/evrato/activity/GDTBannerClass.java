/*
 * Shows a banner ad along the bottom of an activity by wrapping the activity's existing content in
 * a new layout that has a container below it. show builds a UnifiedBannerView whose no-ad and
 * close callbacks call destroy, gets the container from ensureContainer, destroys any banner
 * stored in the container's tag, then sizes, loads and tags the new one. It also records the
 * activity in bannerActivities, and destroy acts only on activities recorded there. init must set
 * posId before show, since show does nothing while posId is empty.
 */
package com.dorderix.evrato.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorderix.evrato.utils.GDTAdHolder;
import com.dorderix.evrato.utils.MISC;
import com.dhebgdafa.R;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.HashSet;
import java.util.Set;

public class GDTBannerClass {
    /**
     * Activities that currently have a banner; show adds to it and destroy checks and removes from
     * it, holding each activity until destroy runs for it.
     */
    public static Set<Activity> bannerActivities = new HashSet<Activity>();
    /**
     * Placement id set by init; while it stays empty, show returns at once.
     */
    public static String posId = "";
    public static void show(final Activity activity) {
        if(posId.isEmpty()) {
            return;
        }
        // The callbacks capture activity, so a failed load or a user close tears down this
        // activity's banner through destroy.
        final UnifiedBannerView banner = new UnifiedBannerView(activity, posId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                Log.d("GDTBannerClass", "onNoAD: error code: " + error.getErrorCode() + ", error msg: " + error.getErrorMsg());
                destroy(activity);
            }

            @Override
            public void onADReceive() {
                Log.d("GDTBannerClass", "onADReceive: ");
            }

            @Override
            public void onADExposure() {
                Log.d("GDTBannerClass", "onADExposure: ");
            }

            @Override
            public void onADClosed() {
                Log.d("GDTBannerClass", "onADClosed: ");
                destroy(activity);
            }

            @Override
            public void onADClicked() {
                Log.d("GDTBannerClass", "onADClicked: ");
            }

            @Override
            public void onADLeftApplication() {
                Log.d("GDTBannerClass", "onADLeftApplication: ");
            }

            @Override
            public void onADOpenOverlay() {
                Log.d("GDTBannerClass", "onADOpenOverlay: ");
            }

            @Override
            public void onADCloseOverlay() {
                Log.d("GDTBannerClass", "onADCloseOverlay: ");
            }
        });
        FrameLayout bannerContainer = ensureContainer(activity);
        if(bannerContainer == null) return;
        bannerContainer.removeAllViews();
        // The previous banner lives in the container's tag, so it is destroyed here before the new
        // one replaces it; removing views alone would leave it running.
        UnifiedBannerView old = ((UnifiedBannerView)bannerContainer.getTag(R.id.evrato_tag_container_gdtbanner));
        if(old != null) { //destroy old instance
            old.destroy();
            bannerContainer.setTag(R.id.evrato_tag_container_gdtbanner,null);
        }
        Point ptScreenSize = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(ptScreenSize);
        // Spans the full screen width at a 6.4:1 ratio; a 1080 px wide display gives a height of
        // round(1080 / 6.4) = round(168.75) = 169 px.
        bannerContainer.addView(banner, new FrameLayout.LayoutParams(ptScreenSize.x, Math.round((float)ptScreenSize.x/6.4f)));
        banner.loadAD();
        // Tagging the new banner is how the next show or destroy finds it.
        bannerContainer.setTag(R.id.evrato_tag_container_gdtbanner, banner);
        bannerActivities.add(activity);
    }

    /**
     * Returns null when the content root has no child. On later calls the first content child is
     * masterRelativeLayout, whose children include the tagged container, so the search below
     * returns it instead of wrapping again.
     */
    public static FrameLayout ensureContainer(Activity activity) {
        //If current content view not match the expecting, we should inject it.
        ViewGroup rootViewGroup = activity.findViewById(android.R.id.content);
        if (rootViewGroup != null && rootViewGroup.getChildCount() > 0) {
            // The cast requires the first content child to be a ViewGroup.
            ViewGroup sourceView = (ViewGroup) rootViewGroup.getChildAt(0); //get the origin layout
            for(int i=0;i<sourceView.getChildCount();++i) {
                if(sourceView.getChildAt(i).getTag(R.id.evrato_tag_is_injected)==Boolean.TRUE) {
                    return ((FrameLayout)(sourceView.getChildAt(i))); //already injected
                }
            }
            // The original layout must be detached from content before originContainer can adopt
            // it, because a view can have only one parent.
            rootViewGroup.removeAllViews();
            FrameLayout bannerContainerView = new FrameLayout(activity);
            // A generated id is needed because the ABOVE rule below refers to the container by id.
            bannerContainerView.setId(MISC.generateId());
            bannerContainerView.setTag(R.id.evrato_tag_is_injected,Boolean.TRUE);
            //Banner
            RelativeLayout.LayoutParams adlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            //Main view
            // Create new Layout, and add origin view and our container view in it.
            RelativeLayout masterRelativeLayout = new RelativeLayout(activity);
            RelativeLayout originContainer = new RelativeLayout(activity);
            originContainer.addView(sourceView);
            RelativeLayout.LayoutParams targetLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // Keeps the original content above the banner container so the banner does not cover
            // it.
            targetLayoutParam.addRule(RelativeLayout.ABOVE, bannerContainerView.getId());
            masterRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            masterRelativeLayout.addView(originContainer, targetLayoutParam);
            masterRelativeLayout.addView(bannerContainerView, adlp);
            activity.setContentView(masterRelativeLayout);
            return bannerContainerView;
        }
        else return null;
    }
    /**
     * Activities not in bannerActivities are ignored. A recorded activity already has its
     * container from show, so ensureContainer finds that container here rather than building a new
     * one.
     */
    static public void destroy(Activity of) {
        if(of != null && bannerActivities.contains(of)) {
            FrameLayout bannerContainer = ensureContainer(of);
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
                UnifiedBannerView bv = (UnifiedBannerView) bannerContainer.getTag(R.id.evrato_tag_container_gdtbanner);
                if (bv != null) {
                    bv.destroy();
                    bannerContainer.setTag(R.id.evrato_tag_container_gdtbanner, null);
                }
            }
            bannerActivities.remove(of);
        }
    }

    /**
     * Initialises the SDK through GDTAdHolder with the app id and stores the placement id that
     * show needs.
     */
    public static void init(Context context, String appid, String sign, String posID) {
        GDTAdHolder.initAds(context, appid);
        posId = posID;
    }
}

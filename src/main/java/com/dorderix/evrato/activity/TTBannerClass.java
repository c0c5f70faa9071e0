/*
 * Places a bottom banner ad taken from ThreadLoadAds.bannerCache. getInjectedLayout wraps the
 * activity's content once in a RelativeLayout with a tagged FrameLayout at the bottom. show puts
 * the cached express ad view into that FrameLayout and destroys the ad it held before. The static
 * activities list records activities that went through show with a container, so destroy and
 * destroyAll can remove and destroy their ads. init registers a banner-loading method with
 * ThreadLoadAds.loaderQueue.
 */
package com.dorderix.evrato.activity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dorderix.evrato.utils.MISC;
import com.dorderix.evrato.utils.Pair;
import com.dorderix.evrato.utils.TTAdManagerHolder;
import com.dorderix.evrato.utils.ThreadLoadAds;
import com.hostapp.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TTBannerClass {
    /**
     * Holds strong references to activities until destroy removes them.
     */
    public static List<Activity> activities=new ArrayList<>();

    public static void show(final Activity activity){
        if(ThreadLoadAds.bannerCache!=null){//最新广告尚未消耗
            FrameLayout container=getInjectedLayout(activity);
            TTNativeExpressAd mTTAD= ThreadLoadAds.bannerCache.first;
            if(container!=null&&mTTAD!=null) {
                // The cache is consumed only once the ad view carries the rendered tag; an
                // unrendered ad stays cached for a later call. A missing tag reads as null, which
                // is not TRUE.
                if((Boolean) mTTAD.getExpressAdView().getTag(R.id.evrato_tag_is_rendered)== Boolean.TRUE){
                    container.removeAllViews();
                    // The previous ad is kept as a tag on the container so it can be destroyed
                    // when a new one replaces it.
                    TTNativeExpressAd old=(TTNativeExpressAd)container.getTag(R.id.evrato_tag_container_ttbanner);
                    if(old!=null){
                        old.destroy();
                    }

                    mTTAD.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onShow() {
                            Log.d("TTBannerClass", "onShow: ");
                        }

                        @Override
                        public void onSelected(int i, String s, boolean b) {
                            Log.d("TTBannerClass", "onSelected: "+s);
                            // Choosing a dislike reason removes the banner and takes this activity
                            // out of the list.
                            destroy(activity);
                        }

                        @Override
                        public void onCancel() {
                            Log.d("TTBannerClass", "onCancel: ");
                        }
                    });

                    container.addView(mTTAD.getExpressAdView());
                    container.setTag(R.id.evrato_tag_container_ttbanner,mTTAD);

                    ThreadLoadAds.bannerCache =null;//消耗当前缓存
                }
                // Recorded once, even when no ad was attached, so destroy still handles this activity.
                if(!activities.contains(activity)){
                    activities.add(activity);
                }
            }
        }
    }

    public static FrameLayout getInjectedLayout(Activity activity){
        ViewGroup contentRoot=activity.findViewById(android.R.id.content);
        // Returns null when the content root has no child yet.
        if(contentRoot==null||contentRoot.getChildCount()<=0){
            return null;
        }
        // The content's first child must be a ViewGroup. After a rebuild this child is the root
        // created below, whose direct children include the tagged container, so later calls return
        // it without rebuilding.
        ViewGroup content=(ViewGroup)contentRoot.getChildAt(0);
        for(int i=0;i<content.getChildCount();++i){
            if((Boolean) content.getChildAt(i).getTag(R.id.evrato_tag_is_injected)== Boolean.TRUE){
                return (FrameLayout)content.getChildAt(i);
            }
        }
        //移除全部
        contentRoot.removeAllViews();
        //挂载布局
        FrameLayout container=new FrameLayout(activity);
        container.setId(MISC.generateId());
        container.setTag(R.id.evrato_tag_is_injected,true);
        RelativeLayout.LayoutParams llpcon=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        llpcon.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // content was detached by removeAllViews above, so it can be given this wrapper as its new
        // parent.
        RelativeLayout contentWrapper=new RelativeLayout(activity);
        contentWrapper.addView(content);//原来的Content

        RelativeLayout.LayoutParams llp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The ABOVE rule refers to the container by id, which is why the container got a generated
        // id first.
        llp.addRule(RelativeLayout.ABOVE,container.getId());
        RelativeLayout root=new RelativeLayout(activity);
        root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        root.addView(contentWrapper,llp);
        root.addView(container,llpcon);
        activity.setContentView(root);
        return container;
    }
    /**
     * Also called from the dislike callback. getInjectedLayout rebuilds the layout if it finds no
     * tagged container.
     */
    public static void destroy(Activity activity){
        if(activity!=null &&activities.contains(activity)) {
            FrameLayout adContainer = getInjectedLayout(activity);
            if(adContainer!=null){
                adContainer.removeAllViews();
                TTNativeExpressAd mTTAD = (TTNativeExpressAd) adContainer.getTag(R.id.evrato_tag_container_ttbanner);
                if(mTTAD!=null){
                    mTTAD.destroy();
                    // Clearing the tag stops a later show from destroying the same ad a second
                    // time.
                    adContainer.setTag(R.id.evrato_tag_container_ttbanner,null);
                }
            }
            activities.remove(activity);
        }
    }
    public static void destroyAll(){
        // Iterates over a copy because destroy removes entries from activities.
        List<Activity> list=new ArrayList<>(activities);
        for(Activity a:list){
            destroy(a);
        }
    }

    //add loader
    public static void init(Context c, String product, String promotion, final String ttbannerslotid) throws NoSuchMethodException {
        TTAdManagerHolder.init(c, product,promotion);
        // getMethod finds only public methods and throws NoSuchMethodException if the signature
        // does not match; init passes that exception on.
        Method methodLoad=ThreadLoadAds.class.getMethod("loadTTBannerAd",String.class, Pair.class);
        Pair pair=new Pair(methodLoad,ttbannerslotid);
        // The duplicate check relies on how Pair defines equals for its method and slot id.
        if(!ThreadLoadAds.loaderQueue.contains(pair)) {//no duplicate
            ThreadLoadAds.loaderQueue.offer(pair);
        }
    }
}

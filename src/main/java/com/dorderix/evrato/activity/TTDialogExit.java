/*
 * Builds an exit dialog above confirm and cancel buttons. It shows a cached splash ad from
 * ThreadLoadAds.splashCache when one exists, and otherwise shows the app's launcher icon. A shared
 * instance from getInstance keeps the latest dialog and container in fields that each show call
 * replaces. MISC.adShowing is set while an ad is placed and cleared by either button. Confirm also
 * closes the activity, while cancel only dismisses the dialog.
 */
package com.dorderix.evrato.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dorderix.evrato.utils.MISC;
import com.dorderix.evrato.utils.ThreadLoadAds;
import com.hostapp.R;

public class TTDialogExit {
    public static volatile TTDialogExit instance;
    /**
     * getInstance locks on every call, so the instance is created once even when callers run
     * concurrently.
     */
    public static TTDialogExit getInstance(){
        synchronized(TTDialogExit.class){
            if(instance==null){instance=new TTDialogExit();}
            return instance;
        }
    }

    public AlertDialog dialog;
    public FrameLayout container;

    /**
     * Replaces dialog and container on every call.
     */
    public void show(final Activity activity){
        dialog =new AlertDialog.Builder(new ContextThemeWrapper(activity,R.style.Theme_Dialog_EvratoRound)).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();//先创建，然后设置view
        Window window=dialog.getWindow();
        if(window!=null){
            // The screen metrics size the ad or icon area relative to the display width.
            Display display=activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm=new DisplayMetrics();
            display.getMetrics(dm);
            window.setContentView(R.layout.evrato_dialog_exit);
            container=window.findViewById(R.id.evrato_dialog_exit_show);

            //最新缓存
            if(ThreadLoadAds.splashCache !=null){
                // Set before the ad view is attached. It is cleared in the no-container branch or
                // by either button.
                MISC.adShowing=true;

                TTSplashAd mTTAD = ThreadLoadAds.splashCache.first;
                // Every callback of this listener is empty, so the ad's interaction events are
                // received and ignored.
                mTTAD.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) { }
                    @Override
                    public void onAdShow(View view, int i) { }
                    @Override
                    public void onAdSkip() {}
                    @Override
                    public void onAdTimeOver() {}
                });
                if(mTTAD.getInteractionType() ==4){ //下载应用
                    // Only ads whose interaction type is 4 get this listener. Each callback only
                    // logs, and onIdle does nothing.
                    mTTAD.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long i, long i1, String s, String s1) {
                            String message="onDownloadActive==totalBytes="+i+",currBytes="+i1+",fileName="+s+",appName="+s1;
                            Log.d("TTDialogExit", message);
                        }

                        @Override
                        public void onDownloadPaused(long i, long i1, String s, String s1) {
                            Log.d("TTDialogExit", "onDownloadPaused: ");
                        }

                        @Override
                        public void onDownloadFailed(long i, long i1, String s, String s1) {
                            Log.e("TTDialogExit", "onDownloadFailed: ");
                        }

                        @Override
                        public void onDownloadFinished(long i, String s, String s1) {
                            Log.d("TTDialogExit", "onDownloadFinished: ");
                        }

                        @Override
                        public void onInstalled(String s, String s1) {
                            Log.d("TTDialogExit", "onInstalled: ");
                        }
                    });
                }

                View view=mTTAD.getSplashView();

                if(container!=null){
                    //set ad show---
                    RelativeLayout.LayoutParams layoutParams;
                    // Width is about 86.6% of the screen, and height keeps a 9:16 ratio. On a 1080
                    // px screen, width = 936 and height = 1664.
                    int width=(int)Math.ceil(Math.sqrt(0.75)*dm.widthPixels);//宽度
                    int height=(int)Math.ceil(width*16.0/9.0);//高度
                    container.setLayoutParams(new RelativeLayout.LayoutParams(width,height) );
                    //-控制liner为相同宽度
                    layoutParams = (RelativeLayout.LayoutParams) window.findViewById(R.id.evrato_dialog_exit_liner).getLayoutParams();
                    layoutParams.width=width;
                    window.findViewById(R.id.evrato_dialog_exit_liner).setLayoutParams(layoutParams);

                    container.removeAllViews();
                    container.addView(view);
                }
                else{
                    container.removeAllViews();
                    MISC.adShowing=false;
                }
                // The cache is consumed whether or not a container was found, so each cached ad is
                // offered only once.
                ThreadLoadAds.splashCache =null;//移除最新缓存项目
            }
            else{
                //没有缓存
                //---------------------------------------------------------------------------------
                //-正方形显示应用的图标
                int size=(int)Math.ceil(dm.widthPixels*0.6);
                // With no cached ad, the icon square is 60% of the screen width with 15% padding
                // on each side. At 1080 px that is a 648 px square with 162 px padding, leaving
                // 324 px for the icon.
                int padding=(int)Math.ceil(dm.widthPixels*0.15);//边距
                //---------------------------------------------------------------------------------
                ImageView imageView=new ImageView(activity);
                String packageName=activity.getApplicationContext().getPackageName();
                // getIdentifier looks up ic_launcher among the mipmaps by name and returns 0 when
                // it is missing, which leaves the ImageView empty.
                int id=activity.getResources().getIdentifier("ic_launcher","mipmap",packageName);
                if(id!=0){
                    imageView.setImageResource(id);
                }
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // FIT_XY stretches the icon to fill the padded square without keeping its aspect
                // ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                container.addView(imageView);
                //--set container style
                container.setLayoutParams(new RelativeLayout.LayoutParams(size,size));
                container.setPadding(padding,padding,padding,padding);
                //-控制liner为相同宽度
                RelativeLayout.LayoutParams layoutParams;
                layoutParams = (RelativeLayout.LayoutParams) window.findViewById(R.id.evrato_dialog_exit_liner).getLayoutParams();
                layoutParams.width=size;
                //---------------------------------------------------------------------------------
            }

            // The buttons act on this call's dialog and container, even after a later call replaces the fields.
            final AlertDialog shownDialog=dialog;
            final FrameLayout shownContainer=container;
            //"confirm"
            View.OnClickListener close_and_quit = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shownContainer.removeAllViews();//移除全部view----
                    MISC.adShowing=false;
                    shownDialog.dismiss();  //在容器销毁以后 退出

                    // finishAffinity exists from API 16 and finishes this activity together with
                    // those below it in the task that share its affinity. Older versions finish
                    // only this activity.
                    if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN){
                        activity.finishAffinity();
                    }else{
                        activity.finish();
                    }//--------退出当前activity
                }
            };
            window.findViewById(R.id.evrato_dialog_exit_confirm).setOnClickListener(close_and_quit);

           //"cancel"--
            View.OnClickListener close_and_cancel = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shownContainer.removeAllViews();//移除全部view
                    // Cancel clears adShowing too, so the flag is reset by either button.
                    MISC.adShowing=false;
                    shownDialog.dismiss();
                }
            };

            window.findViewById(R.id.evrato_dialog_exit_cancel).setOnClickListener(close_and_cancel);
        }
    }
}

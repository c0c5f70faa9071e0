// Stand-in for the GDT (Tencent Ads, com.qq.e) SDK: splash callbacks for the zoom-out mode. The
// stand-in never zooms out.
package com.qq.e.ads.splash;

public interface SplashADZoomOutListener extends SplashADListener {
    void onZoomOut();

    void onZoomOutPlayFinish();

    boolean isSupportZoomOut();
}

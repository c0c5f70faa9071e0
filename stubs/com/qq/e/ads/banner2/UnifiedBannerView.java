// Stand-in for the GDT (Tencent Ads, com.qq.e) SDK: the banner view. Nothing is fetched: loadAD
// puts a plain placeholder ad view inside this view and calls the listener (received, exposure) on
// the main looper. The banner stays until destroyed, as a banner does while the user doesn't close
// it. An empty position id gets onNoAD.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdPlaceholder;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private UnifiedBannerADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return; // destroyed before the load came back
                }
                if (posId == null || posId.isEmpty()) {
                    listener.onNoAD(new AdError(4001, "empty position id"));
                    return;
                }
                TextView ad = AdPlaceholder.create(getContext(), 0xFF00695C);
                removeAllViews();
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onADReceive();
                listener.onADExposure();
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
        listener = null;
    }
}

// Stand-in for the GDT (Tencent Ads, com.qq.e) SDK: the full-screen interstitial. Nothing is
// fetched: loadFullScreenAD reports received and cached on the main looper; showFullScreenAD lays a
// plain placeholder ad view over the activity and reports opened and exposure, then removes it and
// reports closed a few seconds later. An empty position id gets onNoAD. The placeholder has no
// video, so the play policy and the media listener are not used.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdPlaceholder;

import java.util.Map;

public class UnifiedInterstitialAD {
    public static final long SHOW_MILLIS = 5000;

    private final String posId;
    private final UnifiedInterstitialADListener listener;
    /** Loaded and not yet shown. */
    private boolean valid;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public boolean isValid() {
        return valid;
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
    }

    public void loadFullScreenAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.isEmpty()) {
                    listener.onNoAD(new AdError(4001, "empty position id"));
                    return;
                }
                valid = true;
                listener.onADReceive();
                listener.onVideoCached();
            }
        });
    }

    public void showFullScreenAD(Activity activity) {
        if (!valid) {
            return;
        }
        valid = false;
        final TextView ad = AdPlaceholder.create(activity, 0xFF6A1B9A);
        ad.setTextSize(28);
        activity.addContentView(ad, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADOpened();
        listener.onADExposure();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ad.getParent() instanceof ViewGroup) {
                    ((ViewGroup) ad.getParent()).removeView(ad);
                }
                listener.onADClosed();
            }
        }, SHOW_MILLIS);
    }

    /** No price level: nothing was bid for. */
    public String getECPMLevel() {
        return null;
    }

    /** No extra data: the placeholder has no click target. */
    public Map<String, Object> getExt() {
        return null;
    }
}

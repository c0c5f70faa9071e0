// Stand-in for the GDT (Tencent Ads, com.qq.e) SDK: the splash ad. Nothing is fetched: it shows a
// plain placeholder ad view in the container it is given and calls its listener in the SDK's order
// (loaded, present, exposure, then dismissed a few seconds later) on the main looper. An empty
// position id gets onNoAD.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdPlaceholder;

import java.util.Map;

public class SplashAD {
    public static final long SHOW_MILLIS = 5000;

    private final Context context;
    private final String posId;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAD(Context context, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.isEmpty()) {
                    listener.onNoAD(new AdError(4001, "empty position id"));
                    return;
                }
                listener.onADLoaded(System.currentTimeMillis() + SHOW_MILLIS);
                TextView ad = AdPlaceholder.create(context, 0xFF1565C0);
                ad.setTextSize(28);
                container.addView(ad, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADPresent();
                listener.onADExposure();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onADDismissed();
                    }
                }, SHOW_MILLIS);
            }
        });
    }

    /** No extra data: the placeholder has no click target. */
    public Map<String, Object> getExt() {
        return null;
    }

    /** No price level: nothing was bid for. */
    public String getECPMLevel() {
        return null;
    }
}

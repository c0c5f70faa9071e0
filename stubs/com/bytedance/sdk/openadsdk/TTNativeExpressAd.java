// Stand-in for the Pangle (com.bytedance.sdk.openadsdk) SDK: a loaded express (template) ad.
// render puts a plain placeholder ad view, of the slot's accepted size, into the express view and
// reports render success on the main looper; onAdShow follows when the view is attached to a
// window. The stand-in has no dislike menu, so the dislike callback is never called.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTNativeExpressAd {
    private final AdSlot adSlot;
    private final FrameLayout expressView;
    private ExpressAdInteractionListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        this.adSlot = adSlot;
        this.expressView = new FrameLayout(context);
    }

    public View getExpressAdView() {
        return expressView;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void render() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                float density = expressView.getResources().getDisplayMetrics().density;
                int width = (int) (adSlot.getExpressViewAcceptedWidth() * density);
                int height = (int) (adSlot.getExpressViewAcceptedHeight() * density);
                // The placeholder gets no click listener, so onAdClicked is never called, whereas
                // the SDK reports taps on the ad through it. onRenderFail is likewise never called
                // here.
                TextView ad = new TextView(expressView.getContext());
                ad.setText("广告");
                ad.setTextColor(Color.BLACK);
                ad.setGravity(Gravity.CENTER);
                ad.setBackgroundColor(0xFFFFB74D);
                expressView.removeAllViews();
                expressView.addView(ad, new FrameLayout.LayoutParams(width, height));
                expressView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                expressView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        if (listener != null) {
                            // This stub always passes 1 as the type, where the SDK passes the ad's
                            // interaction type.
                            listener.onAdShow(v, 1);
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
                if (listener != null) {
                    listener.onRenderSuccess(expressView, adSlot.getExpressViewAcceptedWidth(),
                            adSlot.getExpressViewAcceptedHeight());
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (expressView.getParent() instanceof ViewGroup) {
            ((ViewGroup) expressView.getParent()).removeView(expressView);
        }
        expressView.removeAllViews();
        listener = null;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}

// Stand-in for the Pangle (com.bytedance.sdk.openadsdk) SDK: the ad loader. Nothing is fetched:
// a banner load hands back one placeholder express ad on the main looper; an empty code id gets
// onError.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class TTAdNative {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadBannerExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adSlot.getCodeId() == null || adSlot.getCodeId().isEmpty()) {
                    listener.onError(40006, "empty code id");
                    return;
                }
                listener.onNativeExpressAdLoad(
                        Collections.singletonList(new TTNativeExpressAd(context, adSlot)));
            }
        });
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}

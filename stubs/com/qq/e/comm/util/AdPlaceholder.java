// Part of the stand-in for the GDT (Tencent Ads, com.qq.e) SDK: the plain placeholder each of its ad
// objects shows in place of a fetched ad, a solid colour per ad kind with the word 广告.
package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public final class AdPlaceholder {

    public static TextView create(Context context, int colour) {
        TextView ad = new TextView(context);
        ad.setText("广告");
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(colour);
        return ad;
    }
}

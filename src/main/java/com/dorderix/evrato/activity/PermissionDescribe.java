/*
 * Shows a permission explanation screen. It has a header built from a resource string and, for
 * each entry in MISC.permissionRequirements, a numbered block with the permission's short name
 * above its description. The back button uses the activity's normal back handling.
 */
package com.dorderix.evrato.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorderix.evrato.utils.MISC;
import com.hostapp.R;

public class PermissionDescribe extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrato_activity_permission_describe);

        findViewById(R.id.evrato_permission_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView tvheader=findViewById(R.id.evrato_permission_tv_header);
        // The prepended text is two characters long, so the span over 0..2 covers exactly that
        // prefix and leaves the resource text unstyled.
        SpannableStringBuilder style=new SpannableStringBuilder("\u7f29\u8fdb"+getString(R.string.evrato_string_permission_header));
        style.setSpan(new ForegroundColorSpan(0x000000),0,2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvheader.setText(style);

        // These sizes are in dp, converted to pixels and truncated by the cast. At density 3 the
        // item margin is 30 px, the description indent 36 px and the side padding 60 px.
        int itemVeticalMargin= (int) (10*getResources().getDisplayMetrics().density);
        int descHorizontalMargin= (int) (12*getResources().getDisplayMetrics().density);
        int pad=(int) (20*getResources().getDisplayMetrics().density);
        LinearLayout layoutDesc=findViewById(R.id.evrato_permission_ll_desc);
        int cnt=1;
        // The numbering follows the iteration order of the map's keySet.
        for (String key : MISC.permissionRequirements.keySet()) {
            String desc=MISC.permissionRequirements.get(key);
            // Keeps the part after the last dot, so android.permission.CAMERA becomes CAMERA,
            // shown as 1: CAMERA for the first entry. A key with no dot is kept whole, because
            // lastIndexOf returns -1 and the substring then starts at 0.
            String name=key.substring(key.lastIndexOf(".")+1);
            name=cnt++ +": "+name;
            //container->name+des
            LinearLayout container=new LinearLayout(this);
            TextView tvkey=new TextView(this);
            tvkey.setText(name);
            LinearLayout.LayoutParams llpdesc=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            llpdesc.leftMargin=descHorizontalMargin;
            TextView tvdesc=new TextView(this);
            tvdesc.setText(desc);
            container.setPadding(pad,itemVeticalMargin,pad,itemVeticalMargin);
            container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            container.setOrientation(LinearLayout.VERTICAL);
            container.addView(tvkey);
            container.addView(tvdesc,llpdesc);
            //add items
            layoutDesc.addView(container);
        }
        layoutDesc.setVisibility(View.VISIBLE);
    }
}

package com.dorderix.evrato.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dhebgdafa.R;

/**
 * Feedback screen opened from AboutActivity: the content and contact typed here are mailed to the
 * product's address by FeedbackActivity$2. MailManager.MailTask reads context for its toast.
 */
public class FeedbackActivity extends Activity {
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.evrato_activity_feedback);

        findViewById(R.id.evrato_feedback_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.evrato_feedback_send).setOnClickListener(new FeedbackActivity$2(this));
    }
}

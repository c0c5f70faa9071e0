package com.dorderix.evrato.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dhebgdafa.R;
import com.dorderix.evrato.utils.MISC;
import com.dorderix.evrato.utils.MailManager;

import evrato.MailMessage;

/**
 * Feedback screen opened from AboutActivity: the content and contact typed here are mailed to the
 * product's address by SendButton. MailManager.MailTask reads context for its toast.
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
        findViewById(R.id.evrato_feedback_send).setOnClickListener(new SendButton(this));
    }

    /**
     * Send button of the feedback screen: mails the content and the contact to the product's
     * evrato_string_email_&lt;productCode&gt; address through MailManager's MailTask.
     */
    public static class SendButton implements View.OnClickListener {
        public final FeedbackActivity activity;

        public SendButton(FeedbackActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            String content = ((EditText) activity.findViewById(R.id.evrato_feedback_content)).getText().toString();
            String contact = ((EditText) activity.findViewById(R.id.evrato_feedback_contact)).getText().toString();
            int emailId = activity.getResources().getIdentifier("evrato_string_email_" + MISC.productCode,
                    "string", activity.getPackageName());
            // an unlisted productCode mails to the default product's address
            String address = activity.getString(emailId != 0 ? emailId : R.string.evrato_string_email_f2b);

            MailMessage mail = new MailMessage();
            mail.from = address;
            mail.to = address;
            mail.subject = activity.getString(R.string.app_name) + activity.getString(R.string.evrato_string_feedback_subject);
            mail.content = content + "\n\n" + activity.getString(R.string.evrato_string_feedback_contact) + contact;

            MailManager manager = MailManager.InstanceHolder.instance;
            manager.callback = new MailCallback(this);
            manager.new MailTask(mail).execute();
        }
    }

    /**
     * Callback of one feedback mail: MailManager.MailTask reaches the feedback screen through
     * sendButton.activity to clear its fields and show the toast.
     */
    public static class MailCallback implements MailManager.SendCallback {
        public final SendButton sendButton;

        public MailCallback(SendButton sendButton) {
            this.sendButton = sendButton;
        }
    }
}

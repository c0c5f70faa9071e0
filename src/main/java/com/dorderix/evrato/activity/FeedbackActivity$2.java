package com.dorderix.evrato.activity;

import android.view.View;
import android.widget.EditText;

import com.dorderix.evrato.utils.MISC;
import com.dorderix.evrato.utils.MailManager;
import com.dhebgdafa.R;

import evrato.MailMessage;

/**
 * Send button of the feedback screen: mails the content and the contact to the product's
 * evrato_string_email_&lt;productCode&gt; address through MailManager's MailTask.
 */
public class FeedbackActivity$2 implements View.OnClickListener {
    public final FeedbackActivity this$0;

    public FeedbackActivity$2(FeedbackActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onClick(View v) {
        String content = ((EditText) this$0.findViewById(R.id.evrato_feedback_content)).getText().toString();
        String contact = ((EditText) this$0.findViewById(R.id.evrato_feedback_contact)).getText().toString();
        int emailId = this$0.getResources().getIdentifier("evrato_string_email_" + MISC.productCode,
                "string", this$0.getPackageName());
        // an unlisted productCode mails to the default product's address
        String address = this$0.getString(emailId != 0 ? emailId : R.string.evrato_string_email_f2b);

        MailMessage mail = new MailMessage();
        mail.from = address;
        mail.to = address;
        mail.subject = this$0.getString(R.string.app_name) + this$0.getString(R.string.evrato_string_feedback_subject);
        mail.content = content + "\n\n" + this$0.getString(R.string.evrato_string_feedback_contact) + contact;

        MailManager manager = MailManager.InstanceHolder.instance;
        manager.callback = new FeedbackActivity$2$1(this);
        manager.new MailTask(mail).execute();
    }
}

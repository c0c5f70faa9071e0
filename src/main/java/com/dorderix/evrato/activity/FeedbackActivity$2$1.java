package com.dorderix.evrato.activity;

import com.dorderix.evrato.utils.MailManager;

/**
 * Callback of one feedback mail: MailManager.MailTask reaches the feedback screen through
 * this$1.this$0 to clear its fields and show the toast.
 */
public class FeedbackActivity$2$1 implements MailManager.SendCallback {
    public final FeedbackActivity$2 this$1;

    public FeedbackActivity$2$1(FeedbackActivity$2 listener) {
        this.this$1 = listener;
    }
}

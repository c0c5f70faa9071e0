/*
 * Sends feedback mail off the main thread and reports the result to the feedback screen. A
 * MailTask wraps one MailMessage and hands it to MailSender in the background. In onPostExecute it
 * uses the manager's callback to clear the feedback inputs on success and to show a toast either
 * way. InstanceHolder keeps one shared manager, created with a null Base.
 */
package com.dorderix.evrato.utils;

import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import com.dorderix.evrato.activity.FeedbackActivity;
import com.dhebgdafa.R;

import evrato.MailBase;
import evrato.MailException;
import evrato.MailMessage;
import evrato.MailSender;

public class MailManager {
    /**
     * The holder class loads on first access, so the shared manager is created at that point.
     */
    public static class InstanceHolder {
        public static MailManager instance = new MailManager(null);
    }

    public SendCallback callback;

    public MailManager(Base unused) {
    }

    /**
     * Declares no methods; MailTask needs the actual callback to be a
     * FeedbackActivity.MailCallback.
     */
    public interface SendCallback {

    }

    public class MailTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // callback must be a FeedbackActivity.MailCallback set before the task completes, since
            // this cast and the field chain depend on it.
            FeedbackActivity.MailCallback sendCallback = (FeedbackActivity.MailCallback) callback;
            if (aBoolean) {
                ((EditText) sendCallback.sendButton.activity.findViewById(R.id.evrato_feedback_content)).setText("");
                ((EditText) sendCallback.sendButton.activity.findViewById(R.id.evrato_feedback_contact)).setText("");
            }
            // The toast tells success or failure; the input fields are cleared only on success.
            Toast.makeText(sendCallback.sendButton.activity.context, aBoolean ? R.string.evrato_string_feedback_succeed
                    : R.string.evrato_string_feedback_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public Boolean doInBackground(Void[] params) {
            // A MailException gives false; exceptions of other types are not caught here.
            boolean ret = true;
            try {
                MailSender.send(email);
            } catch (MailException e) {
                e.printStackTrace();
                ret = false;
            }
            return ret;
        }

        public MailTask(MailMessage mail) {
            this.email = mail;
        }

        public MailMessage email;
    }

    public static class Base extends MailBase {

        /**
         * The manager argument is not used.
         */
        public Base(MailManager manager) {
        }

    }
}

package com.dorderix.evrato.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dorderix.evrato.utils.MISC;

/**
 * Holder of the privacy policy dialog that StartActivity builds on first start. The buttons and
 * the two clickable spans are PolicyButton, AgreeButton, PolicyLink and AgreementLink.
 */
public class PolicyDialog {
    public static volatile PolicyDialog instance;

    public AlertDialog dialog;

    public interface DialogAction {
        void onAction(Activity activity);
    }

    /**
     * Opens the privacy policy for the captured activity; the dialog argument is not kept.
     */
    public static class OpenPrivacyPolicy implements Runnable {
        public final Activity activity;

        public OpenPrivacyPolicy(PolicyDialog dialog, Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            MISC.openPrivacyPolicy(this.activity);
        }
    }

    /**
     * Opens the user agreement for the captured activity; the dialog argument is not kept.
     */
    public static class OpenUserAgreement implements Runnable {
        public final Activity activity;

        public OpenUserAgreement(PolicyDialog dialog, Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            MISC.openUserAgreement(this.activity);
        }
    }

    /**
     * Disagree button (and, as AgreeButton, the agree button): dismisses the policy dialog, then runs the action for the activity.
     */
    public static class PolicyButton implements View.OnClickListener {
        public final PolicyDialog policyDialog;
        public final PolicyDialog.DialogAction action;
        public final Activity activity;

        public PolicyButton(PolicyDialog policyDialog, PolicyDialog.DialogAction action, Activity activity) {
            this.policyDialog = policyDialog;
            this.action = action;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            policyDialog.dialog.dismiss();
            action.onAction(activity);
        }
    }

    /**
     * Agree button: like the disagree button, dismisses the policy dialog, then runs the action for
     * the activity.
     */
    public static class AgreeButton extends PolicyButton {
        public AgreeButton(PolicyDialog policyDialog, PolicyDialog.DialogAction action, Activity activity) {
            super(policyDialog, action, activity);
        }
    }

    /**
     * The first 《…》 span (privacy policy) of the policy text: runs its Runnable.
     */
    public static class PolicyLink extends ClickableSpan {
        public final PolicyDialog policyDialog;
        public final Runnable action;

        public PolicyLink(PolicyDialog policyDialog, Runnable action) {
            this.policyDialog = policyDialog;
            this.action = action;
        }

        @Override
        public void onClick(View widget) {
            action.run();
        }
    }

    /**
     * The last 《…》 span (user agreement) of the policy text: like the first, runs its Runnable.
     */
    public static class AgreementLink extends PolicyLink {
        public AgreementLink(PolicyDialog policyDialog, Runnable action) {
            super(policyDialog, action);
        }
    }
}

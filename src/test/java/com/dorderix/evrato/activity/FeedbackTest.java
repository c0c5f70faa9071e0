/*
 * Tests AboutActivity and FeedbackActivity against a local GreenMail SMTP server. setUp points the
 * evrato.smtp.host and evrato.smtp.port properties at that server, which MailBase reads on each
 * send, and tearDown stops it and clears them. A send click mails the two fields. The result is
 * then shown as a toast, which awaitToast waits for.
 */
package com.dorderix.evrato.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dhebgdafa.R;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** W8: the about screen and the feedback mail. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private GreenMail greenMail;

    @Before
    public void setUp() {
        WrapperState.reset();
        // Port 0 is passed in the setup. After start the test reads the port the server actually
        // uses and writes it into the property MailSender will use.
        greenMail = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        System.setProperty("evrato.smtp.host", "localhost");
        System.setProperty("evrato.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
    }

    @After
    public void tearDown() {
        greenMail.stop();
        // Clearing the properties lets MailBase fall back to its defaults in any later test.
        System.clearProperty("evrato.smtp.host");
        System.clearProperty("evrato.smtp.port");
    }

    @Test
    public void aboutShowsTheAppAndFeedbackIsMailedToTheProductAddress() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("笔记", ((TextView) about.findViewById(R.id.evrato_about_name)).getText().toString());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.evrato_about_version)).getText().toString());
        about.findViewById(R.id.evrato_about_agreement).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.evrato_about_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = feedback.findViewById(R.id.evrato_feedback_content);
        EditText contact = feedback.findViewById(R.id.evrato_feedback_contact);
        content.setText("希望增加夜间模式");
        contact.setText("qq 12345");
        feedback.findViewById(R.id.evrato_feedback_send).performClick();

        // Waits up to 10000 ms for one message, since the send click returns before the mail
        // arrives.
        assertTrue(greenMail.waitForIncomingEmail(10000, 1));
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        // The one recipient must be the product's feedback address, and the body must hold both
        // the content and the contact text.
        assertEquals("feedback-f2b@mail.example", mail.getAllRecipients()[0].toString());
        String body = mail.getContent().toString();
        assertTrue(body.contains("希望增加夜间模式") && body.contains("qq 12345"));
        // After success the thanks toast shows and both fields are emptied.
        assertEquals("感谢您的反馈，我们会尽快处理！", awaitToast());
        assertEquals("", content.getText().toString());
        assertEquals("", contact.getText().toString());
    }

    /**
     * Sleeps 25 ms and idles the main looper up to 200 times, about five seconds in all, until a
     * toast exists. It returns null if none appears.
     */
    private static String awaitToast() throws InterruptedException {
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aFailedMailSaysSoAndKeepsTheFields() throws Exception {
        // The server is stopped before the send, so the connection fails. The failure toast shows
        // and the typed content is kept.
        greenMail.stop();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = feedback.findViewById(R.id.evrato_feedback_content);
        content.setText("希望增加夜间模式");
        feedback.findViewById(R.id.evrato_feedback_send).performClick();
        assertEquals("发送失败，请检查网络后重试", awaitToast());
        assertEquals("希望增加夜间模式", content.getText().toString());
    }
}

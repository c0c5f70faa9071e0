/*
 * Builds a JavaMail session from the host and port that MailBase reads again on every call, fills
 * one plain-text UTF-8 message from a MailMessage, and sends it. Any MessagingException is
 * rethrown as a MailException.
 */
package evrato;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a MailMessage over SMTP with JavaMail, to the server MailBase names. Blocks; callers run
 * it off the main thread.
 */
public final class MailSender {
    public static void send(MailMessage mail) throws MailException {
        MailBase base = new MailBase();
        Properties props = new Properties();
        props.put("mail.smtp.host", base.host);
        props.put("mail.smtp.port", String.valueOf(base.port));
        // Both limits are in milliseconds, so a server that cannot be reached or does not answer
        // fails the send after about ten seconds.
        props.put("mail.smtp.connectiontimeout", "10000");
        props.put("mail.smtp.timeout", "10000");
        Session session = Session.getInstance(props);
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(mail.from));
            // parse accepts a comma-separated list. A malformed address throws an
            // AddressException, which is a MessagingException and so becomes a MailException
            // below.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mail.to));
            message.setSubject(mail.subject, "UTF-8");
            message.setText(mail.content, "UTF-8");
            message.setSentDate(new Date());
            Transport.send(message);
        } catch (MessagingException e) {
            throw new MailException(e);
        }
    }
}

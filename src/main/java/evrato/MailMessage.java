package evrato;

/**
 * One plain-text mail for MailSender.send.
 */
public class MailMessage {
    public String from;
    public String to;
    public String subject;
    public String content;
}

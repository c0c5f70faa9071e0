package evrato;

/**
 * SMTP settings of the feedback mail. The host and port come from the Java system properties
 * "evrato.smtp.host" and "evrato.smtp.port", else the product's own server.
 */
public class MailBase {
    public final String host;
    public final int port;

    public MailBase() {
        host = System.getProperty("evrato.smtp.host", "smtp.mail.example");
        port = Integer.parseInt(System.getProperty("evrato.smtp.port", "25"));
    }
}

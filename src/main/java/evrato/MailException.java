package evrato;

/**
 * A mail that could not be sent; the cause is JavaMail's exception.
 */
public class MailException extends Exception {
    public MailException(Throwable cause) {
        super(cause);
    }
}

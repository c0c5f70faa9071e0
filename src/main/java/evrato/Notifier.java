package evrato;

/**
 * Shows the notification of a session.
 */
public interface Notifier {
    void show(int sessionID, MediaItem item, String controlKey, String path);

    String getText();

    boolean isEnabled(boolean tag);
}

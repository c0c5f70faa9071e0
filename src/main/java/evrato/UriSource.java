package evrato;

import android.net.Uri;

/**
 * Gives the Uri of an item for a panel.
 */
public interface UriSource {
    Uri resolveUri(String panel, String id);
}

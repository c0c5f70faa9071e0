package evrato;

import android.net.Uri;

interface UriResolver {
    Uri resolveUri(String panel, String id);
}

/*
 * Local UriSource over a remote UriResolver; a RemoteException is printed and yields null, which
 * callers cannot tell from a null answer.
 */
package evrato;

import android.net.Uri;
import android.os.RemoteException;

public final class UriResolverWrapper implements UriSource {
    public final UriResolver uriResolver;

    public UriResolverWrapper(UriResolver uriResolver) {
        this.uriResolver = uriResolver;
    }

    @Override
    public Uri resolveUri(String panel, String id) {
        try {
            return uriResolver.resolveUri(panel, id);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}

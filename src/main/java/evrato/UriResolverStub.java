/*
 * Remote UriResolver stub that answers each resolveUri call directly from the local UriSource.
 */
package evrato;

import android.net.Uri;

public final class UriResolverStub extends UriResolver.Stub {
    public final UriSource uriSource;

    public UriResolverStub(UriSource uriSource) {
        this.uriSource = uriSource;
    }

    @Override
    public Uri resolveUri(String panel, String id) {
        return uriSource.resolveUri(panel, id);
    }
}

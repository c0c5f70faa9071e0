package evrato;

/**
 * Wraps a remote Metadata for local use as a Volume.
 */
public final class MetadataWrapper implements Volume {
    public final Metadata metadata;

    public MetadataWrapper(Metadata metadata) {
        this.metadata = metadata;
    }
}

package evrato;

/**
 * Serves a local Volume over binder as a Metadata.
 */
public final class VolumeWrapper extends Metadata.Stub {
    public final Volume volume;

    public VolumeWrapper(Volume volume) {
        this.volume = volume;
    }
}

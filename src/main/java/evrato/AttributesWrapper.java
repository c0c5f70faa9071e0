package evrato;

/**
 * Serves a local Attributes over binder as a Rating.
 */
public final class AttributesWrapper extends Rating.Stub {
    public final Attributes attributes;

    public AttributesWrapper(Attributes attributes) {
        this.attributes = attributes;
    }
}

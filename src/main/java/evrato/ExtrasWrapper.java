package evrato;

/**
 * Wraps a remote Extras for local use as a Controls.
 */
public final class ExtrasWrapper implements Controls {
    public final Extras extras;

    public ExtrasWrapper(Extras extras) {
        this.extras = extras;
    }
}

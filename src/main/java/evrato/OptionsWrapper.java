package evrato;

/**
 * Wraps a remote Options for local use as an Icons.
 */
public final class OptionsWrapper implements Icons {
    public final Options options;

    public OptionsWrapper(Options options) {
        this.options = options;
    }
}

package evrato;

/**
 * Serves a local Icons over binder as an Options.
 */
public final class IconsWrapper extends Options.Stub {
    public final Icons icons;

    public IconsWrapper(Icons icons) {
        this.icons = icons;
    }
}

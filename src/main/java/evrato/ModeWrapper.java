package evrato;

/**
 * Serves a local Mode over binder as a Playback.
 */
public final class ModeWrapper extends Playback.Stub {
    public final Mode mode;

    public ModeWrapper(Mode mode) {
        this.mode = mode;
    }
}

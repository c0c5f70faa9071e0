package evrato;

/**
 * Serves a local Controls over binder as an Extras.
 */
public final class ControlsWrapper extends Extras.Stub {
    public final Controls controls;

    public ControlsWrapper(Controls controls) {
        this.controls = controls;
    }
}

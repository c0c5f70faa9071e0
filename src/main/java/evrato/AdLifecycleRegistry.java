package evrato;

/**
 * A lifecycle whose state is moved by the events handed to it.
 */
public class AdLifecycleRegistry extends AdLifecycle {
    private State state = State.INITIALIZED;

    @Override
    public State getCurrentState() {
        return state;
    }

    /** Moves to the state the event leads to. */
    public void handleLifecycleEvent(Event event) {
        switch (event) {
            case ON_CREATE:
            case ON_STOP:
                state = State.CREATED;
                break;
            case ON_START:
            case ON_PAUSE:
                state = State.STARTED;
                break;
            case ON_RESUME:
                state = State.RESUMED;
                break;
            case ON_DESTROY:
                state = State.DESTROYED;
                break;
        }
    }
}

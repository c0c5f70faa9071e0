package evrato;

/**
 * Has a lifecycle.
 */
public interface AdLifecycleOwner {
    AdLifecycle getLifecycle();
}

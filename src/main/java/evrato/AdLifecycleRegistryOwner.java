package evrato;

/**
 * Has a lifecycle that is a registry, which others move by events.
 */
public interface AdLifecycleRegistryOwner extends AdLifecycleOwner {
    @Override
    AdLifecycleRegistry getLifecycle();
}

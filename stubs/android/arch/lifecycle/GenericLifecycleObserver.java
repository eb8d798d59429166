package android.arch.lifecycle;

/**
 * Stand-in for the lifecycle library's observer type.
 */
public interface GenericLifecycleObserver {
    void onStateChanged(LifecycleOwner owner, Lifecycle.Event event);
}

package android.arch.lifecycle;

/**
 * Stand-in for the lifecycle library's Lifecycle type: the states and events that
 * android.arch.lifecycle.LifecycleRegistry moves through. States are ordered from lowest to
 * highest. The library's own Lifecycle also declares addObserver, removeObserver and
 * getCurrentState, which LifecycleRegistry does not implement.
 */
public abstract class Lifecycle {
    public enum State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
    }

    public enum Event {
        ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
    }
}

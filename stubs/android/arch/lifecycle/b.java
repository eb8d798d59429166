package android.arch.lifecycle;

/**
 * Stand-in for the lifecycle library's Lifecycle type, under its shortened name: the states and
 * events that android.arch.lifecycle.d moves through. States are ordered from lowest to highest.
 */
public abstract class b {
    public enum b_2 {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
    }

    public enum a {
        ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
    }
}

package android.arch.lifecycle;

/**
 * Stand-in for the lifecycle library's owner type.
 */
public interface LifecycleOwner {
}

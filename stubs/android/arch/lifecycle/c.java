package android.arch.lifecycle;

/**
 * Stand-in for the lifecycle library's owner type, under its shortened name.
 */
public interface c {
}

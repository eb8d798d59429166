package android.arch.lifecycle;

/**
 * Stand-in for the lifecycle library's observer type, under its shortened name.
 */
public interface a {
    void a(c owner, b.a event);
}

package com.firebase.jobdispatcher;

/**
 * Stand-in for the job scheduler's triggers (a host service these machines lack): NOW runs the
 * job at once.
 */
public final class Trigger {
    public static final Trigger NOW = new Trigger();

    private Trigger() {
    }
}

package com.firebase.jobdispatcher;

/**
 * Stand-in for the job scheduler's triggers (a host service these machines lack), under its
 * shortened name: a runs the job at once.
 */
public final class z {
    public static final z a = new z();

    private z() {
    }
}

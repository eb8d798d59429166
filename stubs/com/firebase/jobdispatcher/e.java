package com.firebase.jobdispatcher;

/**
 * Stand-in for the job scheduler's dispatcher (a host service these machines lack), under its
 * shortened name.
 */
public class e {
    private final g driver;

    public e(g driver) {
        this.driver = driver;
    }

    /** A new job builder. */
    public r.Builder a() {
        return new r.Builder();
    }

    /** Schedules the job. */
    public int a(r job) {
        driver.schedule(job);
        return 0;
    }
}

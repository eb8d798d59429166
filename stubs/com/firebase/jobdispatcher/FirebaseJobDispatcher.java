package com.firebase.jobdispatcher;

/**
 * Stand-in for the job scheduler's dispatcher (a host service these machines lack).
 */
public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        driver.schedule(job);
        return 0;
    }
}

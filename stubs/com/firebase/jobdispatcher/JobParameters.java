package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Stand-in for the job scheduler's view of a job that a job service runs (a host service these
 * machines lack).
 */
public interface JobParameters {
    Bundle getExtras();
}

package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the job scheduler's driver (a host service these machines lack): a scheduled job
 * starts its service with the job's extras.
 */
public class GooglePlayDriver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    void schedule(Job job) {
        Intent intent = new Intent(context, job.service);
        intent.putExtras(job.extras);
        context.startService(intent);
    }
}

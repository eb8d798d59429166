package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for the job scheduler's job service (a host service these machines lack): each start
 * runs the job with its extras, then stops.
 */
public abstract class SimpleJobService extends Service {
    public static final int RESULT_SUCCESS = 0;

    public abstract int onRunJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = (intent == null || intent.getExtras() == null) ? new Bundle() : intent.getExtras();
        onRunJob(new Job(getClass(), extras));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

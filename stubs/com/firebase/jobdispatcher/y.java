package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for the job scheduler's job service (a host service these machines lack), under its
 * shortened name: each start runs the job with its extras, then stops.
 */
public abstract class y extends Service {
    public abstract int onRunJob(r job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = (intent == null || intent.getExtras() == null) ? new Bundle() : intent.getExtras();
        onRunJob(new r(getClass(), extras));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

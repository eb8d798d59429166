package com.smrtbeat;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the crash reporter (a service these machines lack): it only logs each call.
 */
public class SmartBeat {
    private static final String TAG = "SmartBeat";

    public static void initAndStartSession(Application application, String apiKey) {
        Log.i(TAG, "initAndStartSession");
    }

    public static void enableLogCat() {
        Log.i(TAG, "enableLogCat");
    }

    public static void disable() {
        Log.i(TAG, "disable");
    }
}

package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' location request (a host program these machines lack).
 */
public class LocationRequest {
    int priority;
    long interval;

    public static LocationRequest a() {
        return new LocationRequest();
    }

    /** Sets the priority. */
    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    /** Sets the interval in milliseconds. */
    public LocationRequest a(long interval) {
        this.interval = interval;
        return this;
    }
}

package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' location request (a host program these machines lack).
 */
public class LocationRequest {
    long interval;

    public static LocationRequest a() {
        return new LocationRequest();
    }

    /** Sets the priority; the stand-in asks both providers whatever it is. */
    public LocationRequest a(int priority) {
        return this;
    }

    /** Sets the interval in milliseconds. */
    public LocationRequest a(long interval) {
        this.interval = interval;
        return this;
    }
}

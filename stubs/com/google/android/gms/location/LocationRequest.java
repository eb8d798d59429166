package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' location request (a host program these machines lack).
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Sets the priority; the stand-in asks both providers whatever it is. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    /** Sets the interval in milliseconds. */
    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}

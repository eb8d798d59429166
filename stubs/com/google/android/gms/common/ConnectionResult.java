package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result (a host program these machines lack).
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;

    /** The code for a device without the Play services package. */
    public static final int SERVICE_MISSING = 1;
}

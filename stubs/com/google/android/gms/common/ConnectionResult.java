package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result (a host program these machines lack).
 */
public class ConnectionResult {
}

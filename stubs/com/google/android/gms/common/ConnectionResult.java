package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result (a host program these machines lack).
 */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult(" + errorCode + ")";
    }
}

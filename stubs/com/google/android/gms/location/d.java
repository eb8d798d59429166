package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' location listener (a host program these machines lack),
 * under its shortened name.
 */
public interface d {
    void onLocationChanged(Location location);
}

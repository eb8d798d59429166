package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' location listener (a host program these machines lack).
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}

package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.f;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' location services (a host program these machines lack),
 * under its shortened name: a, the API token; b, the fused provider, which takes its locations
 * from android.location.LocationManager's GPS and network providers.
 */
public final class e {
    public static final com.google.android.gms.common.api.a a = new com.google.android.gms.common.api.a();
    public static final FusedLocationProvider b = new FusedLocationProvider();

    public static final class FusedLocationProvider {
        private final Map<d, LocationListener> listeners = new HashMap<>();

        /** Asks for updates from both providers; each location goes to the listener. */
        public void a(f client, LocationRequest request, final d listener) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            LocationManager manager = locationManager(client);
            LocationListener forward = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            a(client, listener);
            listeners.put(listener, forward);
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                manager.requestLocationUpdates(provider, request.interval, 0f, forward, Looper.getMainLooper());
            }
        }

        /** Removes the listener's updates. */
        public void a(f client, d listener) {
            LocationListener forward = listeners.remove(listener);
            if (forward != null) {
                locationManager(client).removeUpdates(forward);
            }
        }

        private static LocationManager locationManager(f client) {
            return (LocationManager) client.getContext().getSystemService(android.content.Context.LOCATION_SERVICE);
        }
    }
}

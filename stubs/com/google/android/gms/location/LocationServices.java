package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' location services (a host program these machines lack): API,
 * the API token; FusedLocationApi, the fused provider, which takes its locations from
 * android.location.LocationManager's GPS and network providers.
 */
public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProvider FusedLocationApi = new FusedLocationProvider();

    public static final class FusedLocationProvider {
        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

        /** Asks for updates from both providers; each location goes to the listener. */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            LocationManager manager = locationManager(client);
            android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            removeLocationUpdates(client, listener);
            listeners.put(listener, forward);
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                manager.requestLocationUpdates(provider, request.interval, 0f, forward, Looper.getMainLooper());
            }
        }

        /** Removes the listener's updates. */
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = listeners.remove(listener);
            if (forward != null) {
                locationManager(client).removeUpdates(forward);
            }
        }

        private static LocationManager locationManager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(android.content.Context.LOCATION_SERVICE);
        }
    }
}

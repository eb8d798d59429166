/*
 * Obtains device location through a Google Play services GoogleApiClient and reports to native
 * code through three native callbacks. startUpdatingLocation stores the mock-check flag, then on
 * the UI thread asks for fine and coarse location permission and connects the client. onConnected
 * either reports mock usage and disconnects, or requests high-accuracy updates that reach
 * _locationListener. stopUpdatingLocation removes the updates and disconnects, also on the UI
 * thread. The singleton's client and flag are shared by these paths, so the flag from the latest
 * start call decides the check in the next onConnected.
 */
package com.norlanex.lfs.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.norlanex.lfs.LFSActivity;
import com.norlanex.lfs.PermissionRequester;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public final class LocationManagerContractController {
    // 位置情報が取得されたときに呼出されるコールバック.
    public static native void nativeLocationRequestCallbackFunction(boolean success, float latitude, float longitude);

    // 位置情報サービスが利用できないときに呼出されるコールバック.
    public static native void nativeDisabledLocationServiceCallbackFunction();

    // Mock Locationの使用が検出されたときに呼出されるコールバック.
    public static native void nativeUsedMockLocationServiceCallbackFunction();

    /**
     * Created eagerly when the class loads, so getInstance's null check does not normally build
     * another instance.
     */
    private static LocationManagerContractController instance = new LocationManagerContractController();
    private GoogleApiClient _googleApiClient;
    /**
     * Written by each start call and read later in onConnected.
     */
    private boolean _useMockLocationCheck = false;
    // singleton
    private LocationManagerContractController() {}

    public static LocationManagerContractController getInstance() {
        if (instance == null) {
            instance = new LocationManagerContractController();
        }
        return instance;
    }

    /**
     * Returns true when any of three checks hits: the ALLOW_MOCK_LOCATION secure setting is
     * nonzero (0 when absent), an "su" process can be started, or a particular package is
     * installed. getApplicationInfo throws when that package is missing, which yields false.
     */
    public boolean isUsingMockLocation() {
        if (Settings.Secure.getInt(LFSActivity.getActivity().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0) {
            return true;
        }

        try {
            // exec throws when no su binary can be run; when the process does start it is
            // destroyed at once, because only the start matters.
            Runtime.getRuntime().exec("su").destroy();
            return true;
        } catch (Exception e) {
            try {
                // 既定のスーパーユーザーアプリの名前パターン
                LFSActivity.getActivity().getPackageManager().getApplicationInfo("com.noshufou.android.su", 0);
                return true;
            } catch (Exception e2) {
                return false;
            }
        }
    }

    // 位置情報の取得を開始します。
    public void startUpdatingLocation(boolean useMockLocationCheck) {
        // Stored before posting to the UI thread, so the onConnected that follows this call sees
        // this call's value.
        _useMockLocationCheck = useMockLocationCheck;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final LFSActivity activity = LFSActivity.getActivity();
                PermissionRequester permissionRequester = activity.getPermissionRequester();
                String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
                // tryExecute picks onAllowed or onDenied, and both paths end in a native callback
                // or a connection attempt.
                permissionRequester.tryExecute(permissions, new PermissionRequester.OnResultListener() {
                    @Override
                    public void onAllowed() {
                        // The client is built once and reused, so later starts reconnect the same
                        // client with the same callbacks.
                        if (_googleApiClient == null) {
                            // GoogleApiClient の生成
                            _googleApiClient = new GoogleApiClient.Builder(LFSActivity.getActivity())
                                    .addApi(LocationServices.API)
                                    .addConnectionCallbacks(mConnectionCallbacks)
                                    .addOnConnectionFailedListener(mOnConnectionFailedListener)
                                    .build();
                        }

                        // 接続
                        try {
                            // connect is asynchronous: success arrives in onConnected and failure
                            // in onConnectionFailed. Only an exception thrown directly here is
                            // handled inline.
                            _googleApiClient.connect();
                        } catch (Exception e) {
                            _googleApiClient.disconnect();
                            nativeDisabledLocationServiceCallbackFunction();
                        }
                    }

                    @Override
                    public void onDenied() {
                        nativeDisabledLocationServiceCallbackFunction();
                    }
                });
            }
        };
        LFSActivity.getActivity().runOnUiThread(runnable);

    }

    // 位置情報の取得を停止します。
    public void stopUpdatingLocation() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Nothing is stopped if no start ever got permission and built a client.
                if (_googleApiClient != null) {
                    // Updates are removed while the client is still connected, then it
                    // disconnects. On an exception it still disconnects and reports the service as
                    // disabled.
                    try {
                        // Stop Location
                        LocationServices.FusedLocationApi.removeLocationUpdates(_googleApiClient, _locationListener);
                        // Disconnect
                        _googleApiClient.disconnect();
                    } catch (Exception e) {
                        _googleApiClient.disconnect();
                        nativeDisabledLocationServiceCallbackFunction();
                    }
                }
            }
        };
        LFSActivity.getActivity().runOnUiThread(runnable);

    }

    private final LocationListener _locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Each fix reports success, with latitude and longitude narrowed from double to float.
            // Near latitude 35, for example, the float step is 2^-18, about 3.8e-6 degrees.
            nativeLocationRequestCallbackFunction(true, (float) location.getLatitude(), (float) location.getLongitude());
        }
    };

    private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            // Mock Locationが許可されている場合は無効
            if (_useMockLocationCheck && isUsingMockLocation()) {
                nativeUsedMockLocationServiceCallbackFunction();
                // Disconnected, so that a later start connects again and checks once more.
                _googleApiClient.disconnect();
				return;
            }

            // 高精度(100)・更新間隔0msで位置情報を要求
            LocationRequest request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(0L);
            // The flag carries a failure out of the try block, so cleanup and the callback run in
            // one place below.
            boolean error = false;
            try {
                // Location Requestを開始
                LocationServices.FusedLocationApi.requestLocationUpdates(_googleApiClient, request, _locationListener);
            } catch (Exception e) {
                error = true;
            }
            if (error) {
                stopUpdatingLocation();
                nativeDisabledLocationServiceCallbackFunction();
            } else {
                // Updates stay requested only while the GPS or network provider is enabled. With
                // both off, updates are torn down and native code is told the service is disabled.
                LocationManager locationManager = (LocationManager) LFSActivity.getActivity().getSystemService(Context.LOCATION_SERVICE);
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    stopUpdatingLocation();
                    nativeDisabledLocationServiceCallbackFunction();
                }
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // A suspended connection is treated as a lost service: updates are stopped and
            // disabled is reported.
            stopUpdatingLocation();
            nativeDisabledLocationServiceCallbackFunction();
        }
    };

    private GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // A failed connection is reported as an unsuccessful fix at 0,0, not through the
            // disabled callback the other failure paths use.
            nativeLocationRequestCallbackFunction(false, 0, 0);
            stopUpdatingLocation();
        }
    };
}

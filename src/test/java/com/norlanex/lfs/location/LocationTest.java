/*
 * Checks LocationManagerContract end to end. Each start call is followed by a run of the main
 * looper, and the outcome is the last native call: a fix, a disabled location service, mock
 * locations in use, or failure. Cases run in order over state shared by one activity: permissions,
 * enabled providers, the mock-location setting and whether Play services is installed. The client
 * field is read by reflection to show the controller singleton keeps the same Google API client
 * across every start.
 */
package com.norlanex.lfs.location;

import static com.norlanex.lfs.Start.nativeCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.norlanex.lfs.LFSActivity;
import com.norlanex.lfs.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * Native call made when location cannot be used: permission denied or every provider off.
     */
    private static final String DISABLED = "nativeDisabledLocationServiceCallbackFunction()";

    private static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Each fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static String last() {
        return nativeCalls().get(nativeCalls().size() - 1);
    }

    /**
     * Runs the main looper so work that starting posts has finished before the result is read.
     */
    private static void start(boolean useMockLocationCheck) {
        LocationManagerContract.startUpdatingLocation(useMockLocationCheck);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the controller singleton's private client field so its identity can be compared later.
     */
    private static Object client() throws Exception {
        Field field = LocationManagerContractController.class.getDeclaredField("_googleApiClient");
        field.setAccessible(true);
        return field.get(LocationManagerContractController.getInstance());
    }

    @Test
    public void locationsAndFailuresReachNative() throws Exception {
        LFSActivity activity = Start.launch(null).get();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installed so that starting goes past the Play services check; the last case shows what
        // happens without it.
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        shadowOf(activity.getApplication()).denyPermissions(permissions);
        start(false);
        // Denying both location permissions ends in the disabled callback.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, permissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(DISABLED, last());

        shadowOf(activity.getApplication()).grantPermissions(permissions);
        start(false);
        Object client = client();
        // Latitude and longitude reach native code with six decimals: 35.5 becomes 35.500000.
        locations.simulateLocation(location(LocationManager.GPS_PROVIDER, 35.5, 139.25));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nativeLocationRequestCallbackFunction(true, 35.500000, 139.250000)", last());

        // Stopping removes the updates: a later location reaches nothing.
        LocationManagerContract.stopUpdatingLocation();
        shadowOf(Looper.getMainLooper()).idle();
        int calls = nativeCalls().size();
        locations.simulateLocation(location(LocationManager.GPS_PROVIDER, 1, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(calls, nativeCalls().size());

        // With both GPS and network turned off, starting reports the disabled service.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        start(false);
        assertEquals(DISABLED, last());
        // GPS is turned back on so the later cases get past the provider check.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // With mock locations allowed and the check asked for, starting reports mock use instead
        // of a fix.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
        start(true);
        assertEquals("nativeUsedMockLocationServiceCallbackFunction()", last());

        shadowOf(activity.getPackageManager()).deletePackage("com.google.android.gms");
        // Without Play services, the reply is false with zero coordinates.
        start(false);
        assertEquals("nativeLocationRequestCallbackFunction(false, 0.000000, 0.000000)", last());
        // The client was built once and is kept.
        assertSame(client, client());
    }
}

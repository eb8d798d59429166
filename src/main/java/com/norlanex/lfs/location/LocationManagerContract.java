/*
 * Static entry points that forward start and stop requests to the shared
 * LocationManagerContractController instance, so callers need no reference to it. Start also
 * passes whether the mock-location check should run.
 */
package com.norlanex.lfs.location;

public final class LocationManagerContract {
    // 位置情報の取得を開始します。
    public static void startUpdatingLocation(boolean useMockLocationCheck) {
        LocationManagerContractController controller = LocationManagerContractController.getInstance();
        controller.startUpdatingLocation(useMockLocationCheck);

    }

    // 位置情報の取得を停止します。
    public static void stopUpdatingLocation() {
        LocationManagerContractController controller = LocationManagerContractController.getInstance();
        controller.stopUpdatingLocation();
    }
}

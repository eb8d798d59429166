package com.norlanex.lfs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app the way a device does, with Robolectric as Android: it makes the store's billing
 * stand-in reachable to bindService, starts LFSActivity (through LFSApplication) with a VIEW intent
 * carrying a URI, and lets the main looper run. Run it as the README says; tests start the app
 * through launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** The tag under which the native library's stand-in logs each call. */
    public static final String NATIVE_TAG = "libgame";

    /** The store stand-in of the latest launch. */
    public static InAppBillingStore store;

    @Test
    public void start() {
        launch("lfs://start?from=readme");
    }

    /** Starts LFSActivity with a VIEW intent of the URI (none when null), billing set up. */
    public static ActivityController<LFSActivity> launch(String uri) {
        Application application = RuntimeEnvironment.getApplication();
        int finished = Collections.frequency(logs("LfsBilling"), "Query inventory finished.");
        store = new InAppBillingStore(application);
        Intent bind = new Intent(InAppBillingStore.BIND_ACTION).setPackage(InAppBillingStore.PACKAGE);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(InAppBillingStore.PACKAGE, "InAppBillingService"), store);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri == null ? null : Uri.parse(uri), application, LFSActivity.class);
        ActivityController<LFSActivity> controller = Robolectric.buildActivity(LFSActivity.class, intent).setup();
        waitFor(() -> Collections.frequency(logs("LfsBilling"), "Query inventory finished.") > finished);
        return controller;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static boolean logged(String tag, String message) {
        return logs(tag).contains(message);
    }

    /** The messages logged under the tag, oldest first. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** What reached the native library's stand-in, oldest first. */
    public static List<String> nativeCalls() {
        return logs(NATIVE_TAG);
    }
}

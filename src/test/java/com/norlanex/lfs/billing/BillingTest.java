/*
 * Checks that each BillingProcessor outcome reaches native code as nativeOnDispatchEvent(<event>,
 * <message>). The app talks to the store bound by Start.launch, and Start.store adds products and
 * purchases to it. A purchase flow starts an intent sender, and the test returns its result
 * through onActivityResult with the request code passed to requestBilling. Some events are logged
 * before the call returns and are checked directly, while consume results arrive later and are
 * awaited.
 */
package com.norlanex.lfs.billing;

import static com.norlanex.lfs.Start.nativeCalls;
import static com.norlanex.lfs.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norlanex.lfs.LFSActivity;
import com.norlanex.lfs.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Builds the native log line for a dispatched event.
     */
    private static String event(String id, String message) {
        return "nativeOnDispatchEvent(" + id + ", " + message + ")";
    }

    /**
     * For events logged after later looper work rather than during the call.
     */
    private static void awaitNative(String call) {
        waitFor(() -> nativeCalls().contains(call));
    }

    @Test
    public void eachEventReachesNative() throws Exception {
        ActivityController<LFSActivity> controller = Start.launch(null);
        LFSActivity activity = controller.get();
        BillingProcessor billing = BillingProcessor.getInstance();
        // With nothing owned, purchases come back as an empty string and an empty array.
        assertEquals("", billing.getPurchases());
        assertEquals(0, billing.getPurchasesInArray().length);

        // Only ids the store knows appear in the reply: not_listed is dropped, and
        // android.test.purchased is answered with its Test/Desc/$1.00 details.
        Start.store.addProduct("gem", "Gem", "A gem", "$0.99");
        billing.getAvailableProducts("android.test.purchased,not_listed,gem");
        assertTrue(nativeCalls().contains(event("OnAvailableProducts", "{\"products\": ["
                + "{\"ProductId\": \"android.test.purchased\",\"Title\": \"Test\",\"Description\": \"Desc\",\"Price\": \"$1.00\"},"
                + "{\"ProductId\": \"gem\",\"Title\": \"Gem\",\"Description\": \"A gem\",\"Price\": \"$0.99\"}]}")));

        // An unknown product fails at once, without starting the store's purchase screen.
        billing.requestBilling("not_listed", 11);
        assertTrue(nativeCalls().contains(event("OnPurchaseError", "not_listed")));

        // A known product starts the store's intent sender; the result comes back under request
        // code 12.
        billing.requestBilling("gem", 12);
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
        // A cancelled result is reported as OnPurchaseCancelled with the product id.
        shadowOf(activity).callOnActivityResult(12, Activity.RESULT_CANCELED, null);
        assertTrue(nativeCalls().contains(event("OnPurchaseCancelled", "gem")));

        // The placeholder key verifies no purchase: the check stays in force.
        billing.requestBilling("gem", 13);
        shadowOf(activity).callOnActivityResult(13, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2ln"));
        assertTrue(nativeCalls().contains(event("OnPurchaseError", "gem")));

        // An owned purchase with no store signature stays out of the inventory, so nothing is consumed.
        Start.store.addPurchase("owned", activity.getPackageName());
        billing.requestBilling("owned", 14);
        // The purchase error is logged during the call; the consume error follows later and has to
        // be awaited.
        assertTrue(nativeCalls().contains(event("OnPurchaseError", "owned")));
        awaitNative(event("OnConsumeError", "owned"));
        assertEquals("", billing.getPurchases());

        controller.pause().stop().destroy();
        // Destroying the activity terminates billing and unbinds the single store connection.
        assertTrue(Start.logged("LfsBilling", "BillingProcessor.terminate called."));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        // A result that arrives after terminate is still reported as handled.
        assertTrue(billing.onActivityResult(15, Activity.RESULT_OK, null));
    }

    @Test
    public void withNoStoreEachCallFailsAndTheNextStillRuns() {
        // Started without Start.launch, so no store service answers the bind.
        Robolectric.buildActivity(LFSActivity.class).setup();
        waitFor(() -> Start.logged("LfsBilling", "Setup finished."));
        BillingProcessor billing = BillingProcessor.getInstance();
        billing.requestBilling("gem", 11);
        assertTrue(nativeCalls().contains(event("OnPurchaseError", "gem")));
        // Consuming fails asynchronously, and is reported after the failed purchase.
        billing.consumePurchase("gem");
        awaitNative(event("OnConsumeError", "gem"));
    }
}

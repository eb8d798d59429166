package com.norlanex.lfs.billing;

import static com.norlanex.lfs.Start.nativeCalls;
import static com.norlanex.lfs.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.norlanex.lfs.LFSActivity;
import com.norlanex.lfs.Start;
import com.norlanex.lfs.billing.util.IabHelper;
import com.norlanex.lfs.billing.util.IabResult;
import com.norlanex.lfs.billing.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static String event(String id, String message) {
        return "nativeOnDispatchEvent(" + id + ", " + message + ")";
    }

    private static void awaitNative(String call) {
        waitFor(() -> nativeCalls().contains(call));
    }

    @Test
    public void eachEventReachesNative() throws Exception {
        ActivityController<LFSActivity> controller = Start.launch(null);
        LFSActivity activity = controller.get();
        BillingProcessor billing = BillingProcessor.getInstance();
        assertEquals("", billing.getPurchases());
        assertEquals(0, billing.getPurchasesInArray().length);

        Start.store.addProduct("gem", "Gem", "A gem", "$0.99");
        billing.getAvailableProducts("android.test.purchased,not_listed,gem");
        assertTrue(nativeCalls().contains(event("OnAvailableProducts", "{\"products\": ["
                + "{\"ProductId\": \"android.test.purchased\",\"Title\": \"Test\",\"Description\": \"Desc\",\"Price\": \"$1.00\"},"
                + "{\"ProductId\": \"gem\",\"Title\": \"Gem\",\"Description\": \"A gem\",\"Price\": \"$0.99\"}]}")));

        billing.requestBilling("not_listed", 11);
        assertTrue(nativeCalls().contains(event("OnPurchaseError", "not_listed")));

        billing.requestBilling("gem", 12);
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
        shadowOf(activity).callOnActivityResult(12, Activity.RESULT_CANCELED, null);
        assertTrue(nativeCalls().contains(event("OnPurchaseCancelled", "gem")));

        // The placeholder key verifies no purchase: the check stays in force.
        billing.requestBilling("gem", 13);
        shadowOf(activity).callOnActivityResult(13, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2ln"));
        assertTrue(nativeCalls().contains(event("OnPurchaseError", "gem")));

        String owned = Start.store.addPurchase("owned", activity.getPackageName());
        billing.requestBilling("owned", 14);
        assertTrue(nativeCalls().contains(event("OnPurchaseError", "owned")));
        awaitNative(event("OnConsumeFinished", owned));

        billing.consumePurchase("gem");
        awaitNative(event("OnConsumeError", "gem"));

        controller.pause().stop().destroy();
        assertTrue(Start.logged("LfsBilling", "BillingProcessor.terminate called."));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertTrue(billing.onActivityResult(15, Activity.RESULT_OK, null));
    }

    @Test
    public void purchaseIsAcceptedOnlyWithTheStoresSignature() throws Exception {
        LFSActivity activity = Start.launch(null).get();
        Start.store.addProduct("gem", "Gem", "A gem", "$0.99");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        IabHelper helper = new IabHelper(activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        IabResult[] setup = new IabResult[1];
        helper.startSetup(result -> setup[0] = result);
        waitFor(() -> setup[0] != null);
        assertTrue(setup[0].isSuccess());

        String data = "{\"productId\":\"gem\",\"purchaseToken\":\"t1\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        Object[] outcome = new Object[2];
        IabHelper.OnIabPurchaseFinishedListener listener = (result, purchase) -> {
            outcome[0] = result;
            outcome[1] = purchase;
        };

        helper.launchPurchaseFlow(activity, "gem", 21, listener);
        assertFalse(helper.handleActivityResult(22, Activity.RESULT_OK, null));
        assertTrue(helper.handleActivityResult(21, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data.replace("t1", "t2")).putExtra("INAPP_DATA_SIGNATURE", signature)));
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, ((IabResult) outcome[0]).getResponse());
        assertNull(outcome[1]);

        helper.launchPurchaseFlow(activity, "gem", 21, listener);
        helper.handleActivityResult(21, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
        assertTrue(((IabResult) outcome[0]).isSuccess());
        assertEquals("t1", ((Purchase) outcome[1]).getToken());
        helper.dispose();
    }
}

/*
 * Wraps the store's in-app billing service: it binds to the service, reads owned purchases, looks
 * up product details, runs the purchase screen and consumes purchases. startSetup has to connect
 * first, because the query, details, purchase and consume calls all go through the service field
 * it sets. Query, purchase and consume each claim the single asyncOperation slot through
 * flagStartAsync and give it back through flagEndAsync. A second request while the slot is held
 * throws IabAsyncInProgressException. Query and consume run on a new thread and post their
 * listener to the main looper. The purchase flow ends in handleActivityResult, which the caller's
 * activity has to forward its result to, and the query and purchase paths keep a purchase only
 * when verifyPurchase accepts its signature.
 */
package com.norlanex.lfs.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the store's in-app billing service (API version 3, in-app items). One asynchronous
 * operation runs at a time; its listener is called on the main thread.
 */
public class IabHelper {
  private static final String TAG = "IabHelper";
  /**
   * Passed as the API version on each service call.
   */
  private static final int API_VERSION = 3;
  private static final String ITEM_TYPE_INAPP = "inapp";

  public static final int BILLING_RESPONSE_RESULT_OK = 0;
  public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
  /**
   * The helper's own codes are all negative, unlike the two store codes above.
   */
  public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
  public static final int IABHELPER_BAD_RESPONSE = -1002;
  public static final int IABHELPER_VERIFICATION_FAILED = -1003;
  public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
  public static final int IABHELPER_USER_CANCELLED = -1005;
  public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
  public static final int IABHELPER_UNKNOWN_ERROR = -1008;

  public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
  }

  public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inventory);
  }

  public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase purchase);
  }

  /**
   * The arguments here come purchase first, then result, which is the reverse of the purchase
   * listener.
   */
  public interface OnConsumeFinishedListener {
    void onConsumeFinished(Purchase purchase, IabResult result);
  }

  /** Thrown when an asynchronous operation is asked for while another one runs. */
  public static class IabAsyncInProgressException extends Exception {
    public IabAsyncInProgressException(String message) {
      super(message);
    }
  }

  private final Context context;
  private final String signatureBase64;
  /**
   * Handler on the main looper; the background threads post their listener calls through it.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private boolean debugLog = false;
  /**
   * Set when the connection comes up and cleared on disconnect or dispose, so it is null until
   * setup connects.
   */
  private IInAppBillingService service;
  private ServiceConnection serviceConnection;
  /**
   * Guards asyncOperation, which a background thread clears while the caller's thread may be
   * starting another operation.
   */
  private final Object asyncLock = new Object();
  /**
   * Name of the running operation, or null when none runs; it appears in the exception messages.
   */
  private String asyncOperation = null;
  /**
   * requestCode and purchaseListener are set only once the purchase screen has been launched.
   * handleActivityResult matches on them and clears the listener.
   */
  private int requestCode;
  private OnIabPurchaseFinishedListener purchaseListener;

  public IabHelper(Context context, String base64PublicKey) {
    // The application context is kept rather than the one passed in, so the binding belongs to the
    // application and not to a single activity.
    this.context = context.getApplicationContext();
    this.signatureBase64 = base64PublicKey;
  }

  public void enableDebugLogging(boolean enable) {
    debugLog = enable;
  }

  private void logDebug(String message) {
    if (debugLog) {
      Log.d(TAG, message);
    }
  }

  /** Binds to the store; the result is whether it supports in-app billing. */
  public void startSetup(final OnIabSetupFinishedListener listener) {
    // The listener is called from onServiceConnected, which the platform delivers on the main
    // thread.
    serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
        // asInterface returns null for a null binder, and that case is reported as billing
        // unavailable.
        service = IInAppBillingService.Stub.asInterface(binder);
        if (service == null) {
          listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
          return;
        }
        try {
          // The store's response code goes into the result unchanged, so isSuccess treats any
          // non-zero code as a failure.
          int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
          listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
        } catch (RemoteException e) {
          listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
        }
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        // Only the service is cleared; the connection stays registered, so dispose can still
        // unbind it.
        service = null;
      }
    };
    // setPackage limits the bind to the store's package.
    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    // When bindService returns false, the connection is dropped and the listener is told at once,
    // without any platform callback.
    if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
      serviceConnection = null;
      listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }
  }

  /** Unbinds from the store. */
  public void dispose() throws IabAsyncInProgressException {
    // The busy check holds the lock but the unbind does not; a dispose during an operation throws
    // before anything is released.
    synchronized (asyncLock) {
      if (asyncOperation != null) {
        throw new IabAsyncInProgressException("Can't dispose because an async operation (" + asyncOperation + ") is in progress.");
      }
    }
    // The connection is null when setup was never called or its bind failed, and then the unbind
    // is skipped.
    if (serviceConnection != null) {
      context.unbindService(serviceConnection);
    }
    serviceConnection = null;
    service = null;
    // With the listener cleared, a later handleActivityResult returns false.
    purchaseListener = null;
  }

  /**
   * The check and the set happen under one lock, so two threads cannot both claim the slot.
   */
  private void flagStartAsync(String operation) throws IabAsyncInProgressException {
    synchronized (asyncLock) {
      if (asyncOperation != null) {
        throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + asyncOperation + ") is in progress.");
      }
      asyncOperation = operation;
      logDebug("Starting async operation: " + operation);
    }
  }

  private void flagEndAsync() {
    synchronized (asyncLock) {
      asyncOperation = null;
    }
  }

  /** Ends the running operation, then calls its listener on the main thread. */
  private void endAsyncOnMainThread(Runnable callListener) {
    // The slot is freed before the listener runs, so the listener can start the next operation
    // straight away.
    flagEndAsync();
    mainHandler.post(callListener);
  }

  /**
   * A missing bundle or a missing RESPONSE_CODE reads as OK. The code may arrive as a Long or an
   * Integer, so a Long 6 becomes int 6; any other type throws ClassCastException.
   */
  private static int getResponseCode(Bundle bundle) {
    Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
    if (code == null) {
      return BILLING_RESPONSE_RESULT_OK;
    }
    return (code instanceof Long) ? (int) (long) (Long) code : (Integer) code;
  }

  /** Reads the owned purchases, page by page, into a new Inventory; only verified ones are kept. */
  public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
    // The slot is claimed on the caller's thread, so a busy helper throws before any thread
    // starts.
    flagStartAsync("refresh inventory");
    new Thread(new Runnable() {
      public void run() {
        final Inventory inventory = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        try {
          // Null for the first page; each later page passes the token that the previous page
          // returned.
          String continuationToken = null;
          do {
            // A null service throws NullPointerException here, and the RuntimeException branch
            // reports it as IABHELPER_REMOTE_EXCEPTION.
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
              result = new IabResult(response, "Error refreshing inventory (querying owned items).");
              // break leaves the page loop, and the purchases already gathered stay in the
              // inventory that the listener receives along with the error.
              break;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (data == null || signatures == null) {
              result = new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
              break;
            }
            for (int i = 0; i < data.size(); ++i) {
              // A data entry that has no matching signature is checked against an empty one.
              String signature = i < signatures.size() ? signatures.get(i) : "";
              if (verifyPurchase(data.get(i), signature)) {
                // Purchase parses the JSON here; a JSONException ends the whole query with
                // IABHELPER_BAD_RESPONSE.
                inventory.addPurchase(new Purchase(data.get(i), signature));
              } else {
                Log.w(TAG, "Owned purchase failed signature verification, left out: " + data.get(i));
              }
            }
            // The loop stops on a null or empty token; any other value requests the next page.
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
          } while (continuationToken != null && !continuationToken.isEmpty());
        } catch (RemoteException | RuntimeException e) {
          result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
          result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        // result is copied to a final local because the anonymous Runnable can capture only final
        // or effectively final variables.
        final IabResult finalResult = result;
        endAsyncOnMainThread(new Runnable() {
          public void run() {
            listener.onQueryInventoryFinished(finalResult, inventory);
          }
        });
      }
    }).start();
  }

  /** The store's details of the given products, by product id. */
  public Map<String, SkuDetails> getProductDetails(List<String> skus) throws RemoteException, JSONException {
    // Runs on the caller's thread and claims no async slot.
    Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
    // The store takes at most 20 products a call.
    for (int start = 0; start < skus.size(); start += 20) {
      Bundle query = new Bundle();
      // With 45 ids the pages cover indexes 0 to 19, 20 to 39 and 40 to 44. The subList is copied
      // into a new ArrayList, the type putStringArrayList takes.
      query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus.subList(start, Math.min(start + 20, skus.size()))));
      Bundle response = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
      ArrayList<String> list = response.getStringArrayList("DETAILS_LIST");
      // A failed page is logged and skipped, so the map holds only products from pages that
      // succeeded.
      if (getResponseCode(response) != BILLING_RESPONSE_RESULT_OK || list == null) {
        logDebug("getSkuDetails() failed: " + getResponseCode(response));
        continue;
      }
      for (String json : list) {
        SkuDetails skuDetails = new SkuDetails(json);
        // Entries are keyed by the id in the returned JSON, so for a repeated id the last entry
        // wins.
        details.put(skuDetails.getSku(), skuDetails);
      }
    }
    return details;
  }

  /** Opens the store's purchase screen; its result comes back through handleActivityResult. */
  public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
    // On success the slot claimed here is freed only in handleActivityResult.
    flagStartAsync("launchPurchaseFlow");
    IabResult result;
    try {
      Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
      int response = getResponseCode(buyIntentBundle);
      if (response != BILLING_RESPONSE_RESULT_OK) {
        result = new IabResult(response, "Unable to buy item");
      } else {
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        // Both are stored before the screen opens, so handleActivityResult can match the result to
        // this flow.
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        // The result reaches the activity's onActivityResult, which has to hand it to
        // handleActivityResult. Returning here keeps the slot held until then.
        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        return;
      }
    } catch (IntentSender.SendIntentException e) {
      result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
    } catch (RemoteException | RuntimeException e) {
      result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
    }
    // Every failure path lands here: the slot is freed and the listener is called at once on the
    // caller's thread, with a null purchase.
    flagEndAsync();
    listener.onIabPurchaseFinished(result, null);
  }

  /**
   * Takes the purchase screen's result. False when the request code is not the purchase flow's.
   */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    // A different request code, or no flow in progress, returns false and leaves the result to the
    // caller.
    if (requestCode != this.requestCode || purchaseListener == null) {
      return false;
    }
    OnIabPurchaseFinishedListener listener = purchaseListener;
    purchaseListener = null;
    // The listener is taken and the slot freed before any checks, so every outcome below ends the
    // flow.
    flagEndAsync();

    // Read up front; a null intent gives a null bundle, which getResponseCode reads as OK.
    int response = getResponseCode(data == null ? null : data.getExtras());
    IabResult result;
    Purchase purchase = null;
    // Cancellation is checked before null data, so a cancelled screen with no intent still reports
    // IABHELPER_USER_CANCELLED.
    if (resultCode == Activity.RESULT_CANCELED) {
      result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
    } else if (data == null) {
      result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
    } else if (resultCode != Activity.RESULT_OK) {
      result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
    } else if (response != BILLING_RESPONSE_RESULT_OK) {
      result = new IabResult(response, "Problem purchasing item.");
    } else {
      String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
      String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
      if (purchaseData == null || dataSignature == null) {
        result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
      } else if (!verifyPurchase(purchaseData, dataSignature)) {
        result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
      } else {
        try {
          purchase = new Purchase(purchaseData, dataSignature);
          result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
        } catch (JSONException e) {
          result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
        }
      }
    }
    // Called on the thread that delivered the activity result, not posted through mainHandler.
    listener.onIabPurchaseFinished(result, purchase);
    return true;
  }

  /** Whether the signature is the store's, SHA1withRSA under the X.509 RSA public key in base64. */
  private boolean verifyPurchase(String signedData, String signature) {
    try {
      // The key is decoded and built again on every call.
      PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
      Signature verifier = Signature.getInstance("SHA1withRSA");
      verifier.initVerify(key);
      // The signed bytes are the purchase JSON in UTF-8, exactly as the store returned it.
      verifier.update(signedData.getBytes("UTF-8"));
      return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    } catch (Exception e) {
      // Any exception, such as a malformed key or bad base64, is logged and counts as unverified.
      Log.e(TAG, "Purchase verification failed: " + e);
      return false;
    }
  }

  /** Consumes the purchase by its token. */
  public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
    flagStartAsync("consume");
    new Thread(new Runnable() {
      public void run() {
        IabResult result;
        try {
          String token = purchase.getToken();
          // Purchase holds an empty token when its JSON had no purchaseToken, and such a purchase
          // is reported without calling the service.
          if (token == null || token.isEmpty()) {
            result = new IabResult(IABHELPER_UNKNOWN_ERROR, "PurchaseInfo is missing token for sku: " + purchase.getSku());
          } else {
            // The store's code goes into the result unchanged.
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
            result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
          }
        } catch (RemoteException | RuntimeException e) {
          result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
        }
        final IabResult finalResult = result;
        endAsyncOnMainThread(new Runnable() {
          public void run() {
            listener.onConsumeFinished(purchase, finalResult);
          }
        });
      }
    }).start();
  }
}

/*
 * Singleton that bridges an in-app billing helper to native game code. initialize creates the
 * IabHelper, and after successful setup it queries the inventory into inventoryCache, which later
 * calls read and update. Consume, product lookup and purchase results go to native code through
 * nativeOnDispatchEvent, with an event name and a JSON or product id payload. The activity must
 * forward onActivityResult so purchase flows complete, and terminate disposes the helper.
 */
package com.norlanex.lfs.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.norlanex.lfs.billing.util.IabHelper;
import com.norlanex.lfs.billing.util.IabResult;
import com.norlanex.lfs.billing.util.Inventory;
import com.norlanex.lfs.billing.util.Purchase;
import com.norlanex.lfs.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;

public class BillingProcessor {
  private final static String BILLING_PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";
  static final String TAG = "LfsBilling";
  /**
   * Created eagerly when the class loads; the private constructor keeps this the only instance.
   */
  private static BillingProcessor instance = new BillingProcessor();
  private IabHelper billingHelper;
  /**
   * Null until the first successful inventory query and set back to null when a later query fails.
   */
  private Inventory inventoryCache;
  
  private BillingProcessor() {
    
  }
  
  public static BillingProcessor getInstance() {
    return instance;
  }
  
  private static native int nativeOnDispatchEvent(final String id, final String message);
  
  /**
   * If another async operation is running, the failure is only logged and the listener is never
   * called.
   */
  private void queryInventory(final IabHelper.QueryInventoryFinishedListener listener) {
    try {
      billingHelper.queryInventoryAsync(listener);
    } catch (IabHelper.IabAsyncInProgressException e) {
      Log.d(TAG, "Query inventory async failure.", e);
    }
  }
  
  private void setupBilling() {
    billingHelper = new IabHelper(Cocos2dxActivity.getContext(), BILLING_PUBLIC_KEY);
    billingHelper.enableDebugLogging(false);
    billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
      public void onIabSetupFinished(IabResult result) {
        Log.d(TAG, "Setup finished.");
        
        // On setup failure no inventory is queried, so inventoryCache stays as it was.
        if (result.isFailure()) {
          return;
        }

        Log.d(TAG, "Setup successful. Querying inventory.");
        
        updateInventory();
      }
    });
  }
  
  private void tearDownBilling() {
    // A dispose failure is swallowed; the helper is cleared regardless, after which
    // onActivityResult returns true.
    if (billingHelper != null) {
      try {
        billingHelper.dispose();
      } catch (IabHelper.IabAsyncInProgressException e) {
      }
    }
    billingHelper = null;
  }
  
  private void updateInventory() {
    queryInventory(new IabHelper.QueryInventoryFinishedListener() {
      public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.d(TAG, "Query inventory finished.");
        
        // A failed query clears the cache rather than leaving stale data.
        inventoryCache = (result.isFailure() ? null : inventory);
        if (!result.isFailure()) {
          Log.d(TAG, "Query inventory was successful.");
        }
      }
    });
  }
  
  /**
   * Runs on the UI thread and re-queries the inventory, then consumes the product if it is owned.
   * Every failure path dispatches OnConsumeError with the product id. Success dispatches
   * OnConsumeFinished with the purchase's original JSON.
   */
  public void consumePurchase(final String productId) {
    final Runnable consumePurchaseRunnable = new Runnable() {
      public void run() {
        IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
          public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (result.isFailure()) {
              nativeOnDispatchEvent("OnConsumeError", productId);
              return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // 所持している場合は消費する
            if (inventory.hasPurchase(productId)) {
              Log.d(TAG, "inventory.hasPurchase.");
              Purchase purchase = inventory.getPurchase(productId);
              IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                  Log.d(TAG, "onConsumeFinished.");
                  if (result.isFailure()) {
                    nativeOnDispatchEvent("OnConsumeError", productId);
                    return;
                  }

                  // Removing the consumed SKU keeps getPurchases and getPurchaseSignature from
                  // reporting it again.
                  inventoryCache.erasePurchase(purchase.getSku());
                  nativeOnDispatchEvent("OnConsumeFinished", purchase.getOriginalJson());
                }
              };
              
              try {
                billingHelper.consumeAsync(purchase, mConsumeFinishedListener);
                // Returning here skips the error dispatch below; the consume callback reports the
                // outcome instead.
                return;
              } catch (IabHelper.IabAsyncInProgressException e) {
                Log.d(TAG, "billingHelper.consumeAsync failure.", e);
              }
            } else {
              Log.d(TAG, "!inventory.hasPurchase.");
            }
            
            // Reached when the product is not owned or the consume could not be started.
            nativeOnDispatchEvent("OnConsumeError", productId);
          }
        };
        
        queryInventory(mGotInventoryListener);
      }
    };
    
    ((Activity)Cocos2dxActivity.getContext()).runOnUiThread(consumePurchaseRunnable);
  }
  
  /**
   * Dispatches OnAvailableProducts with a JSON list for comma-separated ids. Ids missing details
   * are fetched synchronously through getProductDetails and added to the cache. Ids still without
   * details are listed only if they are one of four test ids, which get fixed prices. A
   * JSONException, RemoteException or RuntimeException makes the message empty.
   */
  public void getAvailableProducts(final String productIds) {
    final String tag = TAG;
    final String[] productIdArray;
    final String event = "OnAvailableProducts";
    String message;

    try {
      String productList = "";
      String message2 = "";
      // Splits on commas, so "a,b" gives ["a", "b"]; String.split drops trailing empty segments.
      productIdArray = productIds.split("[,]");
      ArrayList<String> moreItems = new ArrayList<String>();
      for (String productId : productIdArray) {
        if (!inventoryCache.hasDetails(productId)) {
          moreItems.add(productId);
        }
      }
      
      if (moreItems.size() > 0) {
        for (SkuDetails skuDetails : billingHelper.getProductDetails(moreItems).values()) {
          // Re-checking avoids replacing details that are already cached.
          if (!inventoryCache.hasDetails(skuDetails.getSku())) {
            inventoryCache.addSkuDetails(skuDetails);
          }
        }
      }
      
      for (final String productId : productIdArray) {
        SkuDetails skuDetails = inventoryCache.getSkuDetails(productId);
        if (skuDetails != null) {
          if (productList != "") productList += ",";
          // Each entry reads like {"ProductId": "x","Title": "...","Description": "...","Price":
          // "..."}, with commas between entries.
          productList += "{\"ProductId\": \"" + skuDetails.getSku() + "\",";
          productList += "\"Title\": \"" + skuDetails.getTitle() + "\",";
          productList += "\"Description\": \"" + skuDetails.getDescription() + "\",";
          productList += "\"Price\": \"" + skuDetails.getPrice() + "\"}";
        } else {
          String price = "";
          
          // テスト用の商品ID
          if (productId.equalsIgnoreCase("android.test.purchased")) {
            price = "$1.00";
          }
          else if (productId.equalsIgnoreCase("android.test.canceled")) {
            price = "$2.00";
          }
          else if (productId.equalsIgnoreCase("android.test.refunded")) {
            price = "$3.00";
          }
          else if (productId.equalsIgnoreCase("android.test.item_unavailable")) {
            price = "$4.00";
          } else {
            continue;
          }
          
          if (productList != "") productList += ",";
          productList += "{\"ProductId\": \"" + productId + "\",";
          productList += "\"Title\": \"Test\",";
          productList += "\"Description\": \"Desc\",";
          productList += "\"Price\": \"" + price + "\"}";
        }
        
      }
      
      // With no matching ids the result is {"products": []}.
      message2 = "{\"products\": [" + productList + "]}";
      
      message = message2;
    } catch (JSONException | RemoteException | RuntimeException e) {
      message = "";
    }

    Log.d(tag, message);
    nativeOnDispatchEvent(event, message);
  }
  
  public String getPurchaseSignature(String productId) {
    // Reads only the cache and returns null when the product has no cached purchase.
    Purchase purchase = inventoryCache.getPurchase(productId);
    if (purchase == null) {
      Log.d(TAG, "Purchase not found in cache!");
      return null;
    }
    
    return purchase.getSignature();
  }
  
  /**
   * Returns an empty string when there is no cache or no purchases; otherwise
   * {"INAPP_PURCHASE_DATA_LIST":[json1,json2]} built from each purchase's original JSON.
   */
  public String getPurchases() {
    String message = "";
    
    if ((inventoryCache != null)) {
      List<Purchase> purchases = inventoryCache.getAllPurchases();
      if (purchases.size() > 0) {
        for (Purchase purchase : purchases){
          if (message == "") message = "{\"INAPP_PURCHASE_DATA_LIST\":[";
          else message += ",";
          message += purchase.getOriginalJson();
        }
        message += "]}";
      }
    }
    
    return message;
  }
  
  public String[] getPurchasesInArray() {
    String[] receipts;
    
    if (inventoryCache != null) {
      List<Purchase> purchases = inventoryCache.getAllPurchases();
      receipts = new String[purchases.size()];
      for (int index = 0; (index < purchases.size()); ++index) {
        final Purchase purchase = purchases.get(index);
        receipts[index] = purchase.getOriginalJson();
      }
    } else {
      // With no cache an empty array is returned rather than null.
      receipts = new String[0];
    }
    
    return receipts;
  }
  
  public void initialize() {
    Log.d(TAG, "BillingProcessor.initialize called.");
    setupBilling();
  }
  
  public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (billingHelper == null) {
      // With no helper the result is reported as handled.
      return true;
    }
    
    return billingHelper.handleActivityResult(requestCode, resultCode, data);
  }
  
  /**
   * Starts the purchase flow on the current activity; if another async operation is running the
   * failure is only logged and the callback never runs.
   */
  public void requestBilling(final String productId, final int requestCode) {
    IabHelper.OnIabPurchaseFinishedListener yourCallback = new IabHelper.OnIabPurchaseFinishedListener() {
      public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

        String event;
        String message;
        
        if (result.isFailure()) {
          // -1005: ユーザーによるキャンセル
          if (result.getResponse() == -1005) {
            event = "OnPurchaseCancelled";
          } else {
            // 7: 購入済みのため消費する
            if (result.getResponse() == 7) {
              // This consume runs separately and later dispatches its own consume event; both
              // failure events here carry the product id.
              consumePurchase(productId);
            }
            event = "OnPurchaseError";
          }
          message = productId;
        } else {
          // Caching the purchase lets getPurchases, getPurchaseSignature and consumePurchase see
          // it without a new query.
          inventoryCache.addPurchase(purchase);
          Log.d(TAG, "Purchase successful.");
          event = "OnPurchaseFinished";
          message = purchase.getOriginalJson();
        }
        
        nativeOnDispatchEvent(event, message);
      }
    };
    
    try {
      billingHelper.launchPurchaseFlow((Activity) Cocos2dxActivity.getContext(), productId, requestCode, yourCallback);
    } catch (IabHelper.IabAsyncInProgressException e) {
      Log.d(TAG, "Launch purchase flow failed.", e);
    }
  }
  
  public void terminate() {
    Log.d(TAG, "BillingProcessor.terminate calling.");

    tearDownBilling();
    
    Log.d(TAG, "BillingProcessor.terminate called.");
  }
}

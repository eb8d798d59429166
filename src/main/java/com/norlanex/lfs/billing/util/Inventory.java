/*
 * Keeps product details and owned purchases in two maps keyed by product id. IabHelper's inventory
 * query fills the purchase map through addPurchase.
 */
package com.norlanex.lfs.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned purchases and the known product details, by product id.
 */
public class Inventory {
  private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
  private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

  public SkuDetails getSkuDetails(String sku) {
    return skuMap.get(sku);
  }

  public Purchase getPurchase(String sku) {
    return purchaseMap.get(sku);
  }

  public boolean hasPurchase(String sku) {
    return purchaseMap.containsKey(sku);
  }

  public boolean hasDetails(String sku) {
    return skuMap.containsKey(sku);
  }

  public void erasePurchase(String sku) {
    purchaseMap.remove(sku);
  }

  /**
   * Returns a new list, so changing it leaves the map alone; its order follows the HashMap.
   */
  public List<Purchase> getAllPurchases() {
    return new ArrayList<Purchase>(purchaseMap.values());
  }

  public void addSkuDetails(SkuDetails details) {
    skuMap.put(details.getSku(), details);
  }

  /**
   * A second purchase with the same product id replaces the first.
   */
  public void addPurchase(Purchase purchase) {
    purchaseMap.put(purchase.getSku(), purchase);
  }
}

/*
 * Parses the store's purchase JSON once and keeps the raw text and the signature as given, next to
 * the product id and token read from them.
 */
package com.norlanex.lfs.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store's JSON describes it, with its signature.
 */
public class Purchase {
  private final String originalJson;
  private final String signature;
  private final String sku;
  private final String token;

  public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
    JSONObject json = new JSONObject(jsonPurchaseInfo);
    this.originalJson = jsonPurchaseInfo;
    this.signature = signature;
    // getString throws JSONException when productId is missing, so construction fails.
    this.sku = json.getString("productId");
    // optString gives an empty string when purchaseToken is missing, and consumeAsync rejects that
    // empty token.
    this.token = json.optString("purchaseToken");
  }

  public String getSku() {
    return sku;
  }

  public String getToken() {
    return token;
  }

  public String getOriginalJson() {
    return originalJson;
  }

  public String getSignature() {
    return signature;
  }

  @Override
  public String toString() {
    return "PurchaseInfo:" + originalJson;
  }
}

/*
 * Reads a product's id, title, description and price from the store's JSON; getProductDetails
 * builds one per returned entry and keys it by id.
 */
package com.norlanex.lfs.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store's JSON describes them.
 */
public class SkuDetails {
  private final String sku;
  private final String title;
  private final String description;
  private final String price;

  public SkuDetails(String jsonSkuDetails) throws JSONException {
    JSONObject json = new JSONObject(jsonSkuDetails);
    // Only a missing productId throws JSONException; the other three fields fall back to empty
    // strings.
    this.sku = json.getString("productId");
    this.title = json.optString("title");
    this.description = json.optString("description");
    this.price = json.optString("price");
  }

  public String getSku() {
    return sku;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getPrice() {
    return price;
  }
}

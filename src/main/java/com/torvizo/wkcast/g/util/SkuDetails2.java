/*
 * Parses one product's JSON into fields read through getters, keeping the raw string for toString.
 */
package com.torvizo.wkcast.g.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails2 {

    /**
     * Supplied by the caller, separate from type, which is read from the JSON.
     */
    String itemType;
    String json;
    String type;
    String price;
    String title;
    String description;
    String priceCurrencyCode;
    String productId;
    double priceAmount;

    public double getPriceAmount() {
        return priceAmount;
    }

    public SkuDetails2(String jsonSkuDetails) throws JSONException {
        // Defaults itemType to "inapp".
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails2(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        json = jsonSkuDetails;
        // Malformed JSON throws JSONException here; missing keys do not: optString gives an empty
        // string and optDouble gives NaN, so priceAmount is NaN. For example, 1990000 micros
        // becomes 1.99.
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
        priceCurrencyCode = o.optString("price_currency_code");
        // price_amount_micros is in millionths of the currency unit
        priceAmount = o.optDouble("price_amount_micros") / 1000000.0;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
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


    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}

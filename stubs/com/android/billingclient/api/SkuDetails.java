/*
 * Stand-in for Google Play Billing (1.x API form): a SKU's store listing. The stand-in store
 * prices each SKU from its name (BillingClient.querySkuDetailsAsync), in US dollars.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    /** A price of 0.99 to 49.99 dollars that follows from the SKU text alone. */
    static SkuDetails priced(String sku, String type) {
        // floorMod keeps a negative hashCode in 0 to 49, so a remainder of 0 gives 990,000 micros
        // ($0.99) and 49 gives 49,990,000 micros ($49.99).
        long micros = (Math.floorMod(sku.hashCode(), 50) + 1) * 1_000_000L - 10_000L;
        try {
            return new SkuDetails(new JSONObject()
                    .put("productId", sku)
                    .put("type", type)
                    .put("price", String.format(Locale.US, "$%.2f", micros / 1_000_000.0))
                    .put("price_amount_micros", micros)
                    .put("price_currency_code", "USD")
                    .toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }
}

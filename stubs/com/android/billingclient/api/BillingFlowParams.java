/* Stand-in for Google Play Billing (1.x API form): what a purchase flow is started with. */
package com.android.billingclient.api;

public class BillingFlowParams {
    private String sku;
    private String skuType;
    /** Kept as given; a store with nothing to sell has no use for them. */
    private String oldSku;
    /**
     * Never read back, like oldSku: this stub has no getAccountId or getOldSku, both of which the
     * Play Billing class offers.
     */
    private String accountId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public Builder setOldSku(String oldSku) {
            params.oldSku = oldSku;
            return this;
        }

        public Builder setAccountId(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}

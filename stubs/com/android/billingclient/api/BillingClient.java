/*
 * Stand-in for Google Play Billing (library 1.x API form), which is not served here and needs the
 * Play Store. It answers unpaid: no purchases exist unless a test adds one with addTestPurchase,
 * and a purchase flow for any other SKU ends as cancelled. Results arrive on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    /** Purchases a test has put in the store, with their SKU types; the app never adds any. */
    private static final List<Purchase> testPurchases = new ArrayList<>();
    private static final List<String> testPurchaseTypes = new ArrayList<>();

    /** Test hook: from now on the store holds this purchase (for queryPurchases and a flow of its SKU). */
    public static synchronized void addTestPurchase(String skuType, Purchase purchase) {
        testPurchaseTypes.add(skuType);
        testPurchases.add(purchase);
    }

    /** Test hook: empties the store again. */
    public static synchronized void clearTestPurchases() {
        testPurchaseTypes.clear();
        testPurchases.clear();
    }

    private static synchronized List<Purchase> purchasesOf(String skuType, String sku) {
        List<Purchase> list = new ArrayList<>();
        for (int i = 0; i < testPurchases.size(); i++) {
            Purchase p = testPurchases.get(i);
            if (testPurchaseTypes.get(i).equals(skuType) && (sku == null || sku.equals(p.getSku()))) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * The context is ignored, so a null context still builds a client in this stub, whereas the
     * library's build throws IllegalArgumentException for it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(() -> {
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public void endConnection() {
        listener = null;
        main.removeCallbacksAndMessages(null);
    }

    /**
     * Answers OK from the test store even before startConnection or after endConnection, where the
     * library returns a disconnected-service result instead.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, purchasesOf(skuType, null));
    }

    /** Every SKU asked for exists, priced from its own name. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(SkuDetails.priced(sku, params.getSkuType()));
        }
        main.post(() -> l.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    /** Nothing is paid here: only a purchase a test added for this SKU comes back. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = purchasesOf(params.getSkuType(), params.getSku());
        main.post(() -> {
            if (listener == null) return;
            if (bought.isEmpty()) {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            } else {
                listener.onPurchasesUpdated(BillingResponse.OK, bought);
            }
        });
        return BillingResponse.OK;
    }
}

/* Stand-in for Google Play Billing (1.x API form): the purchase flow's result. See BillingClient. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}

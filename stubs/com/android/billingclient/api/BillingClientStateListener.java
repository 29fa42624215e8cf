/* Stand-in for Google Play Billing (1.x API form): the connection callback. See BillingClient. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);
}

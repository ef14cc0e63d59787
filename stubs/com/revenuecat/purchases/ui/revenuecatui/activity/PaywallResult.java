// Stand-in for the RevenueCat paywall UI's PaywallResult: how a paywall was closed.
package com.revenuecat.purchases.ui.revenuecatui.activity;

import com.revenuecat.purchases.CustomerInfo;

/**
 * Closes a paywall as cancelled, purchased with customer info, or error; this Error carries no
 * PurchasesError, unlike the SDK's.
 */
public abstract class PaywallResult {

    private PaywallResult() {
    }

    public static final class Cancelled extends PaywallResult {
    }

    public static final class Purchased extends PaywallResult {
        private final CustomerInfo customerInfo;

        public Purchased(CustomerInfo customerInfo) {
            this.customerInfo = customerInfo;
        }

        public CustomerInfo getCustomerInfo() {
            return customerInfo;
        }
    }

    public static final class Error extends PaywallResult {
    }
}

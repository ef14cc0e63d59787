// Stand-in for the RevenueCat paywall UI's PaywallResultHandler.
package com.revenuecat.purchases.ui.revenuecatui.activity;

public interface PaywallResultHandler {
    void onActivityResult(PaywallResult result);
}

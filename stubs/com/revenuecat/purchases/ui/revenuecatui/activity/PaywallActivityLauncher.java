// Stand-in for the RevenueCat paywall UI's PaywallActivityLauncher: shows no paywall and answers
// Cancelled, unless a test has set the next result.
package com.revenuecat.purchases.ui.revenuecatui.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class PaywallActivityLauncher {
    private static PaywallResult nextResult;

    private final PaywallResultHandler resultHandler;

    public PaywallActivityLauncher(Activity activity, PaywallResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** For tests only: the result the next launchIfNeeded hands over, once; then Cancelled again. */
    public static void setNextResultForTest(PaywallResult result) {
        nextResult = result;
    }

    /** Posts the result (Cancelled unless a test set another) to the handler on the main thread. */
    public void launchIfNeeded(String requiredEntitlementIdentifier) {
        // Ignores the id, which the library checks before showing a paywall.
        PaywallResult result = nextResult != null ? nextResult : new PaywallResult.Cancelled();
        nextResult = null;
        new Handler(Looper.getMainLooper()).post(() -> resultHandler.onActivityResult(result));
    }
}

// Stand-in for the RevenueCat SDK's Purchases: a store with nothing on offer; it reaches no
// billing service.
package com.revenuecat.purchases;

import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;

public final class Purchases {
    private static Purchases sharedInstance;

    private Purchases() {
    }

    /** Nothing is logged here, so the level changes nothing. */
    public static void setLogLevel(LogLevel level) {
    }

    public static Purchases configure(PurchasesConfiguration configuration) {
        sharedInstance = new Purchases();
        return sharedInstance;
    }

    /** The instance made by the last configure call. */
    public static Purchases getSharedInstance() {
        // Gives null before configure; the SDK throws instead.
        return sharedInstance;
    }

    /** Posts onReceived on the main thread with offerings that have no current offering. */
    public void getOfferings(ReceiveOfferingsCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onReceived(new Offerings(null)));
    }
}

// Stand-in for the RevenueCat SDK's Offerings: the offerings fetched from the store.
package com.revenuecat.purchases;

public final class Offerings {
    private final Offering current;

    public Offerings(Offering current) {
        this.current = current;
    }

    /** The offering to show, or null when there is none. */
    public Offering getCurrent() {
        return current;
    }
}

// Stand-in for the RevenueCat SDK's Offering: a set of packages for sale.
package com.revenuecat.purchases;

import java.util.List;

public final class Offering {
    private final List<Package> availablePackages;

    public Offering(List<Package> availablePackages) {
        this.availablePackages = availablePackages;
    }

    public List<Package> getAvailablePackages() {
        return availablePackages;
    }
}

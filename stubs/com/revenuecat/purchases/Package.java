// Stand-in for the RevenueCat SDK's Package: one product of an offering.
package com.revenuecat.purchases;

public final class Package {
}

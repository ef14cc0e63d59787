// Stand-in for the RevenueCat SDK's CustomerInfo: the ids of the customer's active entitlements.
package com.revenuecat.purchases;

import java.util.Set;

public final class CustomerInfo {
    private final EntitlementInfos entitlements;

    public CustomerInfo(Set<String> activeEntitlementIds) {
        this.entitlements = new EntitlementInfos(activeEntitlementIds);
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }

    public static final class EntitlementInfos {
        /**
         * The SDK gives a map to EntitlementInfo.
         */
        private final Set<String> active;

        private EntitlementInfos(Set<String> active) {
            this.active = active;
        }

        /** The ids of the active entitlements. */
        public Set<String> getActive() {
            return active;
        }
    }
}

// Stand-in for the RevenueCat SDK's PurchasesConfiguration: the key is not used, since the
// stand-in reaches no billing service.
package com.revenuecat.purchases;

import android.content.Context;

public final class PurchasesConfiguration {

    private PurchasesConfiguration() {
    }

    public static final class Builder {
        public Builder(Context context, String apiKey) {
        }

        public PurchasesConfiguration build() {
            return new PurchasesConfiguration();
        }
    }
}

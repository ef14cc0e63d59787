// Stand-in for the Google Mobile Ads SDK's RequestConfiguration: holds nothing, since every ad
// of the stand-in is a test ad.
package com.google.android.gms.ads;

import java.util.List;

public final class RequestConfiguration {

    private RequestConfiguration() {
    }

    public static final class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}

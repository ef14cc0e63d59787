// Stand-in for the Google Mobile Ads SDK's LoadAdError: the error of a failed load. The
// stand-in's loads never fail, so it creates none.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}

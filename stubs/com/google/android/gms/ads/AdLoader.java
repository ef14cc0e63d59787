// Stand-in for the Google Mobile Ads SDK's AdLoader: delivers test native ads on the main
// thread; its loads never fail.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public final class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener listener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    /** Posts one onNativeAdLoaded call per ad asked for, each with a new test ad. */
    public void loadAds(AdRequest request, int count) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Always delivers exactly count ads; with the SDK, count is only a maximum.
        for (int i = 0; i < count; i++) {
            handler.post(() -> listener.onNativeAdLoaded(new NativeAd()));
        }
    }

    public static final class Builder {
        private NativeAd.OnNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Loads never fail here, so the listener is never called. */
        public Builder withAdListener(AdListener adListener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}

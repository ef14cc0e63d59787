// Stand-in for the Google Mobile Ads SDK's NativeAd: a test ad with fixed texts and no icon.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public class NativeAd {

    public String getHeadline() {
        return "Test Ad";
    }

    public String getBody() {
        return "This is a test ad.";
    }

    public String getCallToAction() {
        return "Open";
    }

    /** Test ads here have no icon. */
    public Image getIcon() {
        return null;
    }

    /** A test ad holds nothing to release. */
    public void destroy() {
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}

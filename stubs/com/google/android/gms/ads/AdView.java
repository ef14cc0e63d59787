// Stand-in for the Google Mobile Ads SDK's AdView: an empty banner view whose every load
// succeeds on the main thread, as a test ad does.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored here; the SDK's loadAd throws when the unit ID or size is unset.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(AdSize adSize) {
    }

    /** Posts onAdLoaded to the listener on the main thread, unless the view is destroyed first. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    /** Drops the listener, so a load still pending reports nothing. */
    public void destroy() {
        adListener = null;
    }
}

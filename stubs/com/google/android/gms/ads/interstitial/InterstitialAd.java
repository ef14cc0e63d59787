// Stand-in for the Google Mobile Ads SDK's InterstitialAd: every load succeeds with a test ad,
// and showing one reports it shown, then dismissed (or failed to show, when a test asks), on the
// main thread.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    /** How many times show was called, in this process; tests read (and reset) it. */
    public static int shownCount;
    /** Set by a test: the next show reports onAdFailedToShowFullScreenContent instead. */
    public static boolean failNextShow;

    private FullScreenContentCallback callback;

    private InterstitialAd() {
    }

    /** Posts onAdLoaded with a new test ad on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Counts the show, then posts onAdShowedFullScreenContent and onAdDismissedFullScreenContent,
     * or only onAdFailedToShowFullScreenContent when a test set failNextShow.
     */
    public void show(Activity activity) {
        shownCount++;
        Handler handler = new Handler(Looper.getMainLooper());
        if (failNextShow) {
            failNextShow = false;
            handler.post(() -> callback.onAdFailedToShowFullScreenContent(new AdError("The ad failed to show.")));
            return;
        }
        handler.post(() -> callback.onAdShowedFullScreenContent());
        // Dismissed at once here; the SDK reports dismissal only when the user closes the ad.
        handler.post(() -> callback.onAdDismissedFullScreenContent());
    }
}

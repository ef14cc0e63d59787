// Stand-in for the Google Mobile Ads SDK's MobileAds: initialization reports done on the main
// thread; nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private MobileAds() {
    }

    /** Posts the listener call on the main thread. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper())
                .post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /** Every ad here is a test ad already, so the configuration changes nothing. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}

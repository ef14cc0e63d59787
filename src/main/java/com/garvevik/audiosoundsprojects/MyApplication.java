/*
 * Sets up app-wide services at process start: configures the purchases SDK with debug logging and
 * the key from resources, then starts the Mobile Ads SDK. The stored premium flags and the premium
 * flag checker decide whether app open ads are set up. Only when none of them is set is an
 * AppOpenManager created; its constructor registers it for activity and process lifecycle events.
 */
package com.garvevik.audiosoundsprojects;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.helper.admob.aoa.AppOpenManager;
import com.revenuecat.purchases.LogLevel;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;

import adhelper.FlagChecker;

public class MyApplication extends Application {
    /**
     * Empty callback; ad initialization status is not used.
     */
    private static void onAdsInitialized(InitializationStatus status) {

    }

    /**
     * Static reference keeps the manager alive for the whole process.
     */
    private static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        //  Enable debug logs:
        Log.d("ZDNPLX_REV","Purchases.configure");
        Purchases.setLogLevel(LogLevel.DEBUG);

        // Initialize the SDK
        Purchases.configure(new PurchasesConfiguration.Builder(this, getString(R.string.rev_key)).build());

        MobileAds.initialize(this, MyApplication::onAdsInitialized);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean premiumForever  = prefs.getBoolean("premiumForever", false);
        boolean premiumSubscription = prefs.getBoolean("premiumSubscription", false);
        boolean uPremiumRaw = FlagChecker.isEnabled(getString(R.string.flagPremium));
        // True if any of the three premium sources is set; any one of them stops app open ads.
        boolean balance = (premiumForever || premiumSubscription || uPremiumRaw);

        if (!balance)
        appOpenManager = new AppOpenManager(this);
    }
}

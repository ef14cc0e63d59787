package com.helper.admob.aoa;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.lang.ref.WeakReference;
import java.util.Date;

import adhelper.AdConstants;
import adhelper.FlagChecker;
import consent.ConsentHelper;

/** Loads and shows app open ads when the app comes to the foreground. */
 public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks{

    /**
     * Static, so the showing flag is shared by every instance; it is set only once the ad is
     * actually on screen and cleared only on dismissal.
     */
    private static boolean isShowingAd = false;
    private AppOpenAd appOpenAd = null;
    private final FlagChecker premiumGate;

    private final Application application;
    private Activity currentActivity;
    /**
     * Milliseconds since the epoch when the current ad loaded; zero until the first load succeeds.
     */
    private long loadTime = 0;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;


    /**
     * Constructor.
     */
    public AppOpenManager(Application application) {
        this.application = application;
        // Registering for activity callbacks keeps currentActivity pointed at the started or
        // resumed activity, which show() needs.
        this.application.registerActivityLifecycleCallbacks(this);
        // Observing the process lifecycle makes onStart fire once each time the whole app comes to
        // the foreground, not for every activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        premiumGate=new FlagChecker(application);
        Log.d("ZDNPLX_ADS_OP","open_ad_unit_id = "+ application.getString(AdConstants.AD_UNIT_ID));
    }


    /**
     * Creates and returns ad request.
     */
    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Request an ad. */
    public void loadAd() {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    /**
                     * Called when an app open ad has loaded.
                     *
                     * @param ad the loaded app open ad.
                     */
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                        Log.d("ZDNPLX_ADS_OP", "onAppOpenAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("ZDNPLX_ADS_OP", "onAppOpenAdFailedToLoad: "+loadAdError);
                    }
                };


        AdRequest request = createAdRequest();

        // Premium users, and users who have not given ad consent, never trigger a load, so
        // appOpenAd stays null and isAdAvailable() stays false for them.
        if(!premiumGate.isPremium() && ConsentHelper.isConsentGiven(new WeakReference<>(currentActivity))) {

            AppOpenAd.load(application, application.getString(AdConstants.AD_UNIT_ID),request,
                    1, loadCallback);

        }

    }

    /** Check if ad was loaded more than n hours ago. */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Before any load, loadTime is 0, so the difference is huge and the check fails;
        // isAdAvailable also guards this by testing for null first.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        // With numHours = 4 the limit is 14,400,000 ms; an ad loaded exactly four hours ago is
        // treated as expired.
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /** Check if ad exists and can be shown. */
    public boolean isAdAvailable() {
        // An ad older than four hours is treated as unavailable, so loadAd() will replace it
        // rather than keep it.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable() && !premiumGate.isPremium()) {
            Log.d("ZDNPLX_ADS_OP", "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            Log.d("ZDNPLX_ADS_OP", "onAdDismissedFullScreenContent");
                            // Clearing the ad before calling loadAd() matters: otherwise
                            // isAdAvailable() would still be true and loadAd() would return
                            // without requesting a new one.
                            appOpenAd = null;
                            isShowingAd = false;

                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d("ZDNPLX_ADS_OP", "onAdFailedToShowFullScreenContent: "+adError);
                            // The ad that failed is dropped and a new one is requested.
                            appOpenAd = null;
                            loadAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d("ZDNPLX_ADS_OP", "onAdShowedFullScreenContent");
                            isShowingAd = true;
                        }
                    };

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // currentActivity may be null if the last activity was destroyed before the app
            // returned to the foreground.
            appOpenAd.show(currentActivity);
        } else {
            Log.d("ZDNPLX_ADS_OP", "Can not show ad.");
            // Any reason for not showing also starts a load, which returns early if an ad is
            // already cached or the user is premium.
            loadAd();
        }
    }

    //region Lifecycle Logic
    /** LifecycleObserver method that shows the app open ad when the app moves to foreground. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("ZDNPLX_ADS_OP", "onStart");
    }

    /** ActivityLifecycleCallback methods. */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle b) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference on any activity's destruction, even when another activity is still
        // current.
        currentActivity = null;
    }
    //endregion
}

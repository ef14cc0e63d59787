/*
 * Base activity that loads and shows Google Mobile Ads: an adaptive banner, one interstitial at a
 * time and a batch of native ads. Subclasses supply the layout, the ads-removed check and the step
 * that follows an interstitial. onCreate builds the layout, reads consent, creates the helper and
 * sizes the banner container, then posts initAds one second later. initAds applies the request
 * configuration, builds the shared AdRequest, starts the loads and initializes the helper. Loaded
 * native ads collect in nativeAds and trigger refreshAdViews. maybeShowInterstitial ends in
 * continueAfterAd, called either directly or from the interstitial's full-screen callbacks.
 */
package com.garvevik.audiosoundsprojects;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.RequestConfiguration;

import common.IdResources;
import common.IntegerResources;
import common.ShareTextBuilder;
import common.StringIds;

import consent.ConsentHelper;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.google.android.gms.ads.nativead.NativeAdOptions;

import settings.PrefsHelper;

/**
 * setupLayout must set a content view that contains IdResources.ad_container, because
 * adjustBannerHeight looks it up right after setupLayout returns. listView and adapter may stay
 * null.
 */
public abstract class BaseAdActivity extends AppCompatActivity {
    protected static String TAG = "ZDNPLX_ADS";
    public static String MAIN_STORE = "google";
    protected ListView listView;
    protected BaseAdapter adapter;
    protected ShareTextBuilder adHelper;
    protected InterstitialAd interstitialAd;

    /**
     * initializeAds applies the test-device request configuration only while this is true, and it
     * starts out false.
     */
    protected boolean adsEnabled = false;

    /**
     * Kept in a field so onDestroy can remove the same Runnable from the handler if it has not run
     * yet.
     */
    private Runnable initTask;

    /**
     * Native ads in the order they arrive from the loader. updateAdVisibility empties the list
     * when ads are removed, and onDestroy destroys each one.
     */
    List<NativeAd> nativeAds = new ArrayList<>();
    /**
     * Created while the activity is being constructed on the main thread, so the delayed initTask
     * also runs on the main thread.
     */
    protected Handler handler = new Handler();
    protected SharedPreferences prefs;


    /**
     * Read once in onCreate, before initAds runs. setupAds starts no loads unless it is true.
     */
    protected boolean adsConsent = false;

    /**
     * The {@link AdView} that is added to the layout.
     */
    private AdView bannerAd;

    /**
     * The {@link AdRequest} is used to load ads.
     */
    private AdRequest adRequest;

    /**
     * Converts the screen width from pixels to dp, truncating. For example, 1080 px at density
     * 2.75 gives 392 dp, which is then passed to the anchored adaptive size for the current
     * orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void initAds() {
        initializeAds();
        setupAds();
        initAdHelper();
    }

    /**
     * Needs adRequest to be built already, which setupAds does first, and needs ad_container to be
     * in the layout.
     */
    private void setupBanner() {
        // Create an AdView.
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(StringIds.banner_ad_unit_id));
        RelativeLayout adContainerView = findViewById(IdResources.ad_container);
        adContainerView.addView(bannerAd);

        bannerAd.setVisibility(adsRemoved() ? View.INVISIBLE : View.VISIBLE);

        bannerAd.setAdListener(bannerListener);
        // Size the banner to the screen width (in DP).
        AdSize adSize = getAdSize();
        bannerAd.setAdSize(adSize);

        // Load a banner ad.
        bannerAd.loadAd(adRequest);
    }

    private AdLoader nativeAdLoader;
    /*
     * Load a native ad.
     */
    private void loadNativeAd() {
        nativeAdLoader = new AdLoader.Builder(this, getString(StringIds.native_ad_unit_id))
                .forNativeAd(
                        new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                                Log.d(TAG, "onNativeAdLoaded Admob NATIVE ad " + nativeAd.getHeadline());
                                // Runs once for each ad in the batch, so the list grows one ad at
                                // a time and the views are refreshed after every addition.
                                nativeAds.add(nativeAd);
                                refreshAdViews();

                            }
                        })
                .withAdListener(
                        new AdListener() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                Log.d(TAG, "onAdFailedToLoad Admob NATIVE ad errorCode = " + adError.getMessage());
                                // Refreshing on failure redraws the rows with whatever ads have
                                // already arrived.
                                refreshAdViews();
                            }

                        })
                .withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(3).build())
                .build();
        // Asks for several ads in one load; the count comes from an integer resource.
        nativeAdLoader.loadAds(adRequest,  getResources().getInteger(IntegerResources.native_ads_count));


    }

    /**
     * The decision belongs to adHelper, which receives the current ads-removed state.
     */
    protected boolean canShowAd() {
        return adHelper.canShowAd(adsRemoved());
    }

    public void maybeShowInterstitial(int waitSecond) {
        // Only a zero or non-zero waitSecond matters. With a non-zero wait, r1000 = 8 gives 8 % 4
        // == 0 and the ad is tried, while r1000 = 9 goes straight to continueAfterAd.
        Random rn = new Random();
        int r1000 = rn.nextInt(1000);
        Log.d("ZDNPLX_ADS", "Random number = " + r1000);

        // Show the interstitial when there is no wait or in about one of four calls
        if ((waitSecond == 0) || ((r1000 % 4) == 0)) {
            if (!adsRemoved()) {
                if (interstitialAd != null) {
                    // After show, continueAfterAd is left to onAdDismissedFullScreenContent, or
                    // to onAdFailedToShowFullScreenContent if the ad fails to show.
                    interstitialAd.show(this);
                } else {
                    continueAfterAd();
                }
            } else {
                continueAfterAd();
            }
        } else {
            continueAfterAd();
        }
    }
    /**
     * The subclass resumes its own flow here, whether or not an interstitial was shown.
     */
    abstract void continueAfterAd();

    protected void initializeAds()
    {
        Log.d(BaseAdActivity.TAG, "inside initializeAdLibs");

        if (adsEnabled) {

            Log.d(BaseAdActivity.TAG, "START initializeAdLibs");

            // Both test device IDs come from string resources.
            List<String> testDevices = Arrays.asList(getString(StringIds.test_device_id_1), getString(StringIds.test_device_id_2));

            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                    .setTestDeviceIds(testDevices)
                    .build();
            MobileAds.setRequestConfiguration(requestConfiguration);

        }

    }

    /**
     * notifyDataSetChanged re-reads the adapter's data and invalidateViews redraws the visible
     * rows. Each is skipped when the subclass has not set it.
     */
    protected void refreshAdViews()
    {
        Log.d(BaseAdActivity.TAG, "invalidateViews 1");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (listView != null) {
            listView.invalidateViews();
        }
    }


    public abstract boolean adsRemoved();


    /**
     * Loads an interstitial ad.
     */
    public void loadInterstitial() {
        // Loading is asynchronous, so interstitialAd stays null until onAdLoaded runs. Until then
        // maybeShowInterstitial continues without showing anything.
        InterstitialAd.load(
                this,
                getResources().getString( StringIds.interstitial_ad_unit_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAdA) {
                        // The callback is attached to the new ad, so each ad that loads gets its
                        // own dismissal and show handling.
                        interstitialAd = interstitialAdA;
                        Log.d(BaseAdActivity.TAG, "AdMob interstitial onAdLoaded");

                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        Log.d(BaseAdActivity.TAG, "AdMob interstitial was dismissed.");
                                        interstitialAd = null;

                                        if(!adsRemoved()) {
                                            // Loads the next ad right away so a later
                                            // maybeShowInterstitial has one ready, unless ads have
                                            // been removed.
                                            loadInterstitial();
                                        }
                                        continueAfterAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        Log.d(BaseAdActivity.TAG, "AdMob interstitial failed to show.");
                                        continueAfterAd();
                                    }

                                    // Clearing the field as soon as the ad is on screen means a
                                    // second maybeShowInterstitial call during display skips show
                                    // and calls continueAfterAd directly.
                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        interstitialAd = null;
                                        Log.d(BaseAdActivity.TAG, "The ad was shown.");
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        Log.d(BaseAdActivity.TAG, adError.getMessage());
                        // No retry happens here, so later calls continue without an interstitial.
                        interstitialAd = null;
                    }
                });
    }

    public abstract void setupLayout();

    /**
     * Sizes the container to the smart-banner height while no banner exists yet, so its space is
     * fixed before any banner loads.
     */
    protected void adjustBannerHeight()
    {
        RelativeLayout adContainerView = findViewById(IdResources.ad_container);

        ViewGroup.LayoutParams params = adContainerView.getLayoutParams();
        params.height = AdSize.SMART_BANNER.getHeightInPixels(this);


        // The layout params were changed in place, so a new layout pass is needed for the new
        // height to apply.
        adContainerView.requestLayout();


        Log.d(BaseAdActivity.TAG, "SMART_BANNER height = " + AdSize.SMART_BANNER.getHeightInPixels(this));

    }

    protected void setupAds() {

        // One request is shared by the banner, the interstitial, the native loader and the later
        // interstitial reloads, so it must be built before any load starts.
        adRequest = new AdRequest.Builder().build();

        // With ads removed or without the user's ad consent, nothing is loaded and bannerAd stays
        // null, which updateAdVisibility and onDestroy check for.
        if (!adsRemoved() && adsConsent) {
            setupBanner();
            loadInterstitial();
            loadNativeAd();
        }

    }


    /**
     * Listens to {@link AdView} ad events.
     */
    AdListener bannerListener =
            new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d(BaseAdActivity.TAG, "AdMob banner onAdLoaded");
                    // Uses GONE here, while setupBanner and updateAdVisibility use INVISIBLE.
                    bannerAd.setVisibility(adsRemoved() ? View.GONE: View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.d(BaseAdActivity.TAG, "AdMob banner onAdFailedToLoad, errorCode = " + loadAdError);
                }
            };

    protected void initAdHelper(){
        // Runs last in initAds, after the ad loads have been started.
        adHelper.initialize(this);

    }
    protected boolean canRequestAds() {
        return adHelper.canRequestAds();
    }
    protected void updateAdVisibility()
    {
        // Only hiding happens here. Ads removed while the activity is running hide the banner and
        // drop the native ad rows, but a banner that was hidden is never made visible again by
        // this method.
        if(adsRemoved()) {
            nativeAds.clear();
            if(bannerAd != null) {

                bannerAd.setVisibility(View.INVISIBLE);
            }
        }

        refreshAdViews();
    }


    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        setupLayout();

        // Consent is read once per creation of the activity; later changes take effect only after
        // it is created again.
        adsConsent = ConsentHelper.isConsentGiven(new WeakReference<>(this));
        prefs = PrefsHelper.getPreferences(this);
        // canShowAd and canRequestAds depend on adHelper existing, but adHelper.initialize runs
        // only later, inside initAds.
        adHelper = new ShareTextBuilder(this);
        // Must come after setupLayout, because ad_container is looked up in the layout it sets.
        adjustBannerHeight();

        this.initTask = () -> initAds();

        int initDelayMs = 1000;
        // Ad setup runs one second after creation, on the main thread. If the activity is
        // destroyed first, onDestroy removes the task.
        handler.postDelayed(initTask, initDelayMs);

    }

    @Override
    protected void onDestroy() {

        // Removing the pending task stops initAds from touching views of a destroyed activity. The
        // banner and the native ads are destroyed before super.onDestroy so they release their
        // resources.
        handler.removeCallbacks(initTask);

        if (bannerAd != null) {
            bannerAd.destroy();
        }
        for (NativeAd nativeAd : nativeAds) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so ads removed while the activity was paused are hidden when it
        // returns.
        updateAdVisibility();
    }

}

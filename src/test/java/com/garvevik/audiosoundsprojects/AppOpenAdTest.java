/*
 * Robolectric tests of the app open ad. They check that a free user's return to the foreground
 * shows one more ad than a premium user's, that the manager has no ad to show before consent is
 * stored, and that MyApplication.onCreate adds a process lifecycle observer only on a free start.
 * The tests read and write the same default preferences that FlagChecker reads.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.helper.admob.aoa.AppOpenManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static void idle() {
        // Runs the main looper tasks due within the next two seconds, which covers work posted
        // with a delay, such as the ad start a second after onCreate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Sends the app to the background and back; returns how many app open ads were shown. */
    private static int shownOnForeground(ActivityController<?> controller) {
        controller.pause().stop();
        idle();
        // shownCount is static and only grows, so the difference taken around one foreground
        // isolates that return.
        int before = AppOpenAd.shownCount;
        controller.restart().resume();
        idle();
        return AppOpenAd.shownCount - before;
    }

    @Test
    public void adShowsOnALaterForegroundForFreeUsersOnly() {
        // Starts the process lifecycle provider, so ProcessLifecycleOwner follows this activity's
        // start and stop and a later foreground can be seen.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.garvevik.audiosoundsprojects.lifecycle-process");
        TestHost.bindPlayerService();
        TestHost.giveAdConsent();
        // Reset here so the first assertion counts only ads shown during this test.
        AppOpenAd.shownCount = 0;
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class).setup();
        try {
            idle();
            // A first start shows no ad. Only a return from the background does.
            assertEquals(0, AppOpenAd.shownCount);
            int free = shownOnForeground(controller);
            // premiumSubscription is one of the keys FlagChecker.isPremium treats as premium.
            prefs.edit().putBoolean("premiumSubscription", true).apply();
            int premium = shownOnForeground(controller);
            // The managers that earlier tests' MyApplication left on the process owner show too.
            assertEquals(1, free - premium);
        } finally {
            // Leaves the process owner stopped, as later tests' MyApplication expects.
            controller.pause().stop().destroy();
            idle();
        }
    }

    @Test
    public void withoutAdConsentNoAppOpenAdIsLoaded() {
        // Built directly, not through MyApplication, so only consent decides whether loadAd gets
        // an ad.
        AppOpenManager manager = new AppOpenManager(app);
        Robolectric.buildActivity(Activity.class).setup();
        manager.loadAd();
        idle();
        // Without the stored consent flag, loadAd leaves no ad available. The same manager loads
        // one once consent is given.
        assertFalse(manager.isAdAvailable());
        TestHost.giveAdConsent();
        manager.loadAd();
        idle();
        assertTrue(manager.isAdAvailable());
    }

    @Test
    public void onlyAFreeStartCreatesAnAppOpenManager() {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Counted first, since observers added by earlier onCreate calls remain on the shared
        // process owner.
        int observers = process.getObserverCount();
        prefs.edit().putBoolean("premiumForever", true).apply();
        app.onCreate();
        // A premium start with premiumForever adds no observer. A free start adds exactly one, the
        // AppOpenManager.
        assertEquals(observers, process.getObserverCount());
        prefs.edit().putBoolean("premiumForever", false).apply();
        app.onCreate();
        assertEquals(observers + 1, process.getObserverCount());
    }
}

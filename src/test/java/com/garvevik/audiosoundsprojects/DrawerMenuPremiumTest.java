/*
 * Robolectric tests for the navigation drawer, the premium purchase flow and the launch-count
 * dialogs of ContentActivity. Each test seeds the default SharedPreferences with a launch number
 * and a first-launch time through start, builds the activity, and runs the main looper for two
 * seconds so delayed startup work such as dialogs and ads has fired. select opens the drawer,
 * fires one menu item and steps the looper and the drawer's scroller by hand, so the close
 * finishes before the started intent is read. Purchases are simulated by queuing a Purchased
 * result on the paywall launcher before the paywall opens; the test then checks the premium flags,
 * the banner and the ad rows.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLauncher;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerMenuPremiumTest {
    /**
     * Prefix of the store links the drawer items are expected to open; each item appends its own
     * package id.
     */
    private static final String STORE = "market://details?id=";
    private Application app;
    private SharedPreferences prefs;
    /**
     * Player service bound afresh for each test; only its playing state is read, after the random
     * item has started PlayerActivity.
     */
    private SoundPlayerService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        service = TestHost.bindPlayerService();
    }

    /**
     * Moves the main looper's clock forward by ms and runs everything due by then, so postDelayed
     * work fires without real waiting; idle(0) runs only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts ContentActivity as its launchNumber-th launch, first launched daysAgo days ago. */
    private ActivityController<ContentActivity> start(int launchNumber, int daysAgo) {
        // Stores launchNumber - 1, so start(6, 0) stores 5 and a first-launch time of now. daysAgo
        // is multiplied by the long 86,400,000 ms in a day, so the product is computed in long and
        // a large day count cannot overflow int.
        prefs.edit().putInt(AbstractActivity.LAUNCH_NUMBER_KEY, launchNumber - 1)
                .putLong(AbstractActivity.FIRST_LAUNCH_DATE_KEY, System.currentTimeMillis() - daysAgo * 86400000L).apply();
        // setup() drives the activity through create, start and resume, so the drawer, toolbar
        // menu and list exist before the test reads them.
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class).setup();
        idle(2000);
        return controller;
    }

    private static Menu drawerMenu(AbstractActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
    }

    private static Menu optionsMenu(AbstractActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Picks a drawer item, checks that the drawer closes and returns the started intent. */
    private static Intent select(AbstractActivity activity, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once, so only the close triggered by
        // the item has to be stepped below.
        drawer.openDrawer(GravityCompat.START, false);
        drawerMenu(activity).performIdentifierAction(itemId, 0);
        // Robolectric draws no frames, so the test drives the drawer's slide.
        for (int frame = 0; frame < 60; frame++) {
            // Sixty 16 ms steps give about a second of looper time, and computeScroll after each
            // step moves the drawer's scroller on as a drawn frame would.
            idle(16);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Pops the next recorded activity start; this is null when the item started nothing, as
        // with remove ads in the first test.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // Only valid for explicit intents; an implicit intent such as a store link has no
        // component and this would throw NullPointerException.
        return intent.getComponent().getClassName();
    }

    private static PaywallResult purchased() {
        // Customer info holding the "premium_entitlement" entitlement, so the app's purchase
        // handling runs with no store involved.
        return new PaywallResult.Purchased(new CustomerInfo(Collections.singleton("premium_entitlement")));
    }

    @Test
    public void navItemsOpenTheirTargetsAndCloseTheDrawer() {
        ContentActivity activity = start(2, 0).get();
        int[] related = {R.id.nav_related_app_1, R.id.nav_related_app_2, R.id.nav_related_app_3,
                R.id.nav_related_app_4, R.id.nav_related_app_5};
        // Index i from 0 to 4 maps to relatedapp1 through relatedapp5, one higher than the index.
        for (int i = 0; i < related.length; i++) {
            assertEquals(STORE + "com.garvevik.relatedapp" + (i + 1), select(activity, related[i]).getDataString());
        }
        assertEquals(STORE + "com.garvevik.promoapp1", select(activity, R.id.nav_first_promo_app).getDataString());
        ComponentName promo2 = new ComponentName("com.garvevik.promoapp2", "com.garvevik.promoapp2.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering the package with a launcher filter makes it look installed, so the second
        // promo item is expected to launch that app's main activity rather than a store page.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(promo2);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(promo2, launcher);
        assertEquals(promo2, select(activity, R.id.nav_second_promo_app).getComponent());
        assertEquals(STORE + app.getPackageName(), select(activity, R.id.nav_more_apps).getDataString());
        assertEquals(STORE + app.getPackageName(), select(activity, R.id.nav_rate_app).getDataString());
        assertEquals("market://dev?id=Garvevik", select(activity, R.id.nav_developer_page).getDataString());
        assertEquals("mailto:contact@example.com", select(activity, R.id.nav_contact).getDataString());
        assertEquals(FavoritesActivity.class.getName(), target(select(activity, R.id.nav_favorites)));
        assertEquals(ContentActivity.class.getName(), target(select(activity, R.id.nav_content)));
        assertEquals(VerseOfTheDayActivity.class.getName(), target(select(activity, R.id.nav_verse_of_the_day)));
        assertEquals(PsalmOfTheDayActivity.class.getName(), target(select(activity, R.id.nav_psalm_of_the_day)));
        Intent random = select(activity, R.id.nav_random);
        assertEquals(PlayerActivity.class.getName(), target(random));
        // The intent from the random item is used to build PlayerActivity itself, and after two
        // seconds the service must be playing, so the intent carries enough to start playback.
        Robolectric.buildActivity(PlayerActivity.class, random).setup();
        idle(2000);
        assertTrue(service.isPlaying());
        // Remove ads starts no activity here; what the paywall does is checked in the purchase
        // tests.
        assertNull(select(activity, R.id.nav_remove_ads));
    }

    @Test
    public void drawerItemsFollowTheFirstDayAndPremium() {
        // Launch 2 on day 0: the promoted titles carry the "[ad] " prefix and each listed item is
        // visible.
        ContentActivity fresh = start(2, 0).get();
        Menu nav = drawerMenu(fresh);
        assertEquals("[ad] Promoted app 1", nav.findItem(R.id.nav_first_promo_app).getTitle().toString());
        assertEquals("[ad] Promoted app 2", nav.findItem(R.id.nav_second_promo_app).getTitle().toString());
        for (int id : new int[] {R.id.nav_remove_ads, R.id.nav_psalm_of_the_day, R.id.nav_verse_of_the_day,
                R.id.nav_developer_page, R.id.nav_more_apps}) {
            assertTrue(nav.findItem(id).isVisible());
        }

        // With premiumSubscription stored and launch 3 on day 1, the prefix is gone and remove ads
        // is hidden; the other items are not checked in this state.
        prefs.edit().putBoolean("premiumSubscription", true).apply();
        ContentActivity premium = start(3, 1).get();
        nav = drawerMenu(premium);
        assertEquals("Promoted app 1", nav.findItem(R.id.nav_first_promo_app).getTitle().toString());
        assertFalse(nav.findItem(R.id.nav_remove_ads).isVisible());
    }

    @Test
    public void paywallCancelledChangesNothingAndPurchaseRemovesAds() {
        // Consent is given before the activity is built so the banner and the native ad rows
        // exist.
        TestHost.giveAdConsent();
        ContentActivity activity = start(2, 0).get();
        ListView list = activity.findViewById(R.id.pack_list);
        // The banner is the ad container's first child, held so its visibility can be checked
        // after the purchase.
        View banner = ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildAt(0);
        int packs = activity.getResources().getStringArray(R.array.pack_names_array).length;
        int rows = list.getAdapter().getCount();
        // More rows than packs because native ad rows are interleaved with the pack rows.
        assertTrue(rows > packs);
        assertTrue(optionsMenu(activity).findItem(R.id.action_premium).isVisible());

        // No paywall result is queued before this selection, so the checks below require the
        // flags, banner and row count to stay as they were.
        select(activity, R.id.nav_remove_ads);
        assertFalse(prefs.contains("premiumForever"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(rows, list.getAdapter().getCount());

        PaywallActivityLauncher.setNextResultForTest(purchased());
        optionsMenu(activity).performIdentifierAction(R.id.action_premium, 0);
        // idle(0) runs the purchase callback posted by the paywall. Afterwards both premium flags
        // are set, the banner is INVISIBLE rather than GONE, the list shrinks to exactly the pack
        // count and the toolbar's premium action is hidden.
        idle(0);
        assertTrue(prefs.getBoolean("premiumForever", false));
        assertTrue(prefs.getBoolean("premiumSubscription", false));
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(packs, list.getAdapter().getCount());
        assertFalse(optionsMenu(activity).findItem(R.id.action_premium).isVisible());
    }

    /** Answers the rate dialog at launch 6 (0 cancels it); returns the threshold saved on close. */
    private int answerRateDialog(int button) {
        // Sets the threshold to 6 before launch 6, so this launch lands exactly on it and the rate
        // dialog appears.
        prefs.edit().putInt(AbstractActivity.CONTROL_LAUNCH_NUMBER_KEY, 6).apply();
        ActivityController<ContentActivity> controller = start(6, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate the app", shadowOf(dialog).getTitle().toString());
        // Dialog button constants are negative (BUTTON_POSITIVE is -1, BUTTON_NEGATIVE is -2), so
        // 0 can never clash with one and is used to mean cancel.
        if (button == 0) {
            dialog.cancel();
        } else {
            dialog.getButton(button).performClick();
        }
        idle(0);
        // Destroying the activity lets the next call build a fresh one with a fresh dialog, and
        // the threshold is read only after this shutdown.
        controller.pause().stop().destroy();
        return prefs.getInt(AbstractActivity.CONTROL_LAUNCH_NUMBER_KEY, 0);
    }

    @Test
    public void rateDialogAtTheThreshold() {
        // Launch 7 with no stored threshold shows no dialog.
        start(7, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Yes keeps the threshold at 6 and opens the store page. The intent is read from the
        // application shadow because the activity that started it is already destroyed.
        assertEquals(6, answerRateDialog(AlertDialog.BUTTON_POSITIVE));
        assertEquals(STORE + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        // Each call resets the threshold to 6 first, so no moves it to 36 (6 + 30) and cancel
        // moves it to 26 (6 + 20).
        assertEquals(36, answerRateDialog(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(26, answerRateDialog(0));
    }

    @Test
    public void removeAdsSuggestionAfterRemoveAdsDaysOpensThePaywall() {
        // Launch 2 three days in shows no dialog; launch 3 four days in shows the Remove ads
        // dialog.
        start(2, 3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        start(3, 4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove ads", shadowOf(dialog).getTitle().toString());
        PaywallActivityLauncher.setNextResultForTest(purchased());
        // The positive button opens the paywall, which returns the queued purchase, so
        // premiumForever is stored.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(prefs.getBoolean("premiumForever", false));
    }
}

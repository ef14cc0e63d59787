/*
 * Robolectric tests of the player screen's sleep timer, run against a real SoundPlayerService
 * bound through TestHost before each test. Each test builds a PlayerActivity, buys premium through
 * a queued paywall result where the timer is needed, then drives the timer button and its dialogs
 * and advances the main looper's clock to let countdowns expire. The tests cover a timer counting
 * down, being cancelled, then stopping playback and closing the screen; a closed screen's pending
 * timer having no effect on a new screen; and the offer shown without premium. The helpers
 * timerIcon and tapTimer read the activity field, so a test must set it first.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    /**
     * Default preferences of the test application; tests seed the stored timer hour and minute
     * here and read them back after the activity is destroyed.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private SoundPlayerService service;
    private PlayerActivity activity;

    @Before
    public void setUp() {
        service = TestHost.bindPlayerService();
    }

    /**
     * Advances the main looper's clock by the duration, running every posted or delayed task that
     * falls due in it; timer ticks and stubbed purchase and ad callbacks only run through this.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Must be called before launchPaywall, so the launch reports a purchase carrying the premium
     * entitlement.
     */
    private static void buyPremiumNext() {
        PaywallActivityLauncher.setNextResultForTest(
                new PaywallResult.Purchased(new CustomerInfo(Collections.singleton("premium_entitlement"))));
    }

    private int timerIcon() {
        return shadowOf(activity.findViewById(R.id.timer_button).getBackground()).getCreatedFromResId();
    }

    /**
     * TimePickerDialog extends AlertDialog, so the cast covers whichever dialog the timer button
     * opens; the one second idle lets the click's effects run.
     */
    private void tapTimer(int button) {
        activity.findViewById(R.id.timer_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(Duration.ofSeconds(1));
    }

    @Test
    public void timerCountsDownThenStopsPlaybackAndCloses() {
        // A stored pick of 1:20 preloads the picker, as the assertions below check.
        prefs.edit().putInt(AbstractActivity.TIMER_HOUR_KEY, 1).putInt(AbstractActivity.TIMER_MINUTE_KEY, 20).commit();
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        activity = controller.get();
        buyPremiumNext();
        activity.launchPaywall();
        idle(Duration.ofSeconds(2));
        ((ListView) activity.findViewById(R.id.lv_main)).performItemClick(null, 1, 1);
        idle(Duration.ofSeconds(1));

        activity.findViewById(R.id.timer_button).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, shadowOf(picker).getHourOfDay());
        assertEquals(20, shadowOf(picker).getMinute());
        // Two minutes from now; after one second idled, the title shows 120 s minus 1 s, that is
        // 00:01:59.
        picker.updateTime(0, 2);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ofSeconds(1));
        assertEquals("Sleep timer  00:01:59", activity.getTitle().toString());
        assertEquals(R.drawable.timer_on, timerIcon());

        // Cancelling restores the icon and title, and idling past the old two minute deadline
        // leaves the screen open.
        tapTimer(TimePickerDialog.BUTTON_NEGATIVE);
        assertEquals(R.drawable.timer_off, timerIcon());
        assertEquals("Audio Bible", activity.getTitle().toString());
        idle(Duration.ofMinutes(2));
        assertFalse(activity.isFinishing());

        tapTimer(TimePickerDialog.BUTTON_POSITIVE);
        idle(Duration.ofMinutes(2));
        assertTrue(activity.isFinishing());
        assertFalse(service.isPlaying());
        controller.destroy();
        // The last pick, 0:02, is what remains stored after destroy.
        assertEquals(0, prefs.getInt(AbstractActivity.TIMER_HOUR_KEY, -1));
        assertEquals(2, prefs.getInt(AbstractActivity.TIMER_MINUTE_KEY, -1));
    }

    @Test
    public void aClosedPlayersTimerStopsNothingLater() {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        activity = controller.get();
        buyPremiumNext();
        activity.launchPaywall();
        idle(Duration.ofSeconds(2));
        activity.findViewById(R.id.timer_button).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(0, 1);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // The screen closes with a one minute timer still pending; the new screen starts playback,
        // and after that minute the service still plays.
        controller.pause().stop().destroy();

        activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.lv_main)).performItemClick(null, 1, 1);
        idle(Duration.ofMinutes(1));
        assertTrue(service.isPlaying());
    }

    @Test
    public void withoutPremiumTheTimerOffersIt() {
        // Without a purchase, tapping the timer shows the offer message instead of the picker.
        activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        activity.findViewById(R.id.timer_button).performClick();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.only_remove_ads), shadowOf(message).getMessage().toString());

        buyPremiumNext();
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(activity.adsRemoved());
    }
}

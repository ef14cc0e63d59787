/*
 * Base activity for the playback screens. It sets up the toolbar, the navigation drawer and the
 * player controls, and binds to SoundPlayerService, which fills playerService and playerBound
 * later and asynchronously. A half-second loop redraws the seek bar and the time labels. A
 * time-picker dialog starts a SleepTimer that stops playback and closes the activity. Premium
 * state is read from the preference store in prefs and updated from paywall results. A launch
 * counter drives the rate prompt. Helpers map between data positions and list rows that have
 * native ads mixed in, and build asset URLs.
 */
package com.garvevik.audiosoundsprojects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLauncher;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResultHandler;

import java.util.Calendar;
import java.util.Random;
import java.util.Set;

import adhelper.FlagChecker;
import resources.ArrayIds;
import resources.BoolIds;
import resources.DrawableIds;
import resources.IdResources;
import resources.IntegerResources;
import resources.MenuResources;
import resources.StringIds;
import resources.StyleResources;
import tools.AppActions;
import util.CustomTimePickerDialog;
import util.TimeFormatter;

public abstract class AbstractActivity extends BaseAdActivity implements NavigationView.OnNavigationItemSelectedListener, PaywallResultHandler {
    private static String LOG_TAG = "ZDNPLX_MAIN";
    /**
     * Keys shared with other screens, as intent extras (pack, position, random mode) and as
     * preference entries (timer, launch counting, last pack and position).
     */
    public static String POSITION_IB_PACK_SOUND_NUMBER_KEY = "POSITION_IB_PACK_SOUND_NUMBER";
    public static String PACK_SOUND_NUMBER_KEY = "PACK_SOUND_NUMBER";
    public static String BACK_FROM_PSALMS_KEY = "BACK_FROM_PSALMS";
    public static String VERSE_OF_THE_DAY_KEY = "VERSE_OF_THE_DAY";
    public static String VERSE_SOURCE_KEY = "VERSE_SOURCE";
    public static String VERSE_URL_KEY = "VERSE_URL";
    public static String DATE_OF_VERSE_CREATION_KEY = "DATE_OF_VERSE_CREATION";
    public static String RANDOM_MODE_KEY = "RANDOM_MODE";
    public static String CONTROL_LAUNCH_NUMBER_KEY = "CONTROL_LAUNCH_NUMBER";
    public static String LAUNCH_NUMBER_KEY = "LAUNCH_NUMBER";
    public static String FIRST_LAUNCH_DATE_KEY = "FIRST_LAUNCH_DATE";
    public static String TIMER_HOUR_KEY = "TIMER_HOUR";
    public static String TIMER_MINUTE_KEY = "TIMER_MINUTE";
    public static String WALLPAPER_PACK_KEY = "WALLPAPER_PACK";
    public static String WALLPAPER_POSITION_KEY = "WALLPAPER_POSITION";
    public static String LAST_PACK_KEY = "LAST_PACK";
    public static String LAST_POSITION_KEY = "LAST_POSITION";
    private PaywallActivityLauncher paywallLauncher;
    protected int second;
    /**
     * Null until the first non-zero time is picked. Each new pick cancels the current timer and
     * replaces it.
     */
    protected SleepTimer sleepTimer;
    protected TimePickerDialog timePickerDialog;
    private ImageButton timerButton;
    protected TextView verseText;
    /**
     * Both flags are loaded from prefs in onCreate and set together by onPaywallResult. Either one
     * being true is enough for adsRemoved.
     */
    protected boolean premiumForever = false;
    protected boolean premiumSubscription = false;
    /**
     * The last picked sleep-timer duration. onCreate loads it from prefs, with 0 h 15 min as the
     * default, and onDestroy saves it back.
     */
    protected int minute = 0;
    protected int hour = 0;
    /**
     * The stored launch count plus one, written back in onCreate. showLaunchDialog compares it
     * with launchLimit.
     */
    protected int launchNumber = 1;
    /**
     * Captured once, when the activity is constructed.
     */
    protected Calendar calendar = Calendar.getInstance();
    protected WebView contentWebView = null;
    protected Set favoriteSet = null;
    /**
     * Filled by serviceConnection. Code that needs the service checks playerBound before calling
     * it.
     */
    protected SoundPlayerService playerService = null;
    protected boolean playerBound = false;
    /**
     * Created along with the activity, so updateRunnable runs on the main thread.
     */
    protected Handler progressHandler = new Handler();
    /**
     * The zero-based item inside the zero-based pack packNumber. Together they select the verse
     * text, the content URL and the duration lookup.
     */
    protected int positionInList = 0;
    protected int packNumber = 0;
    /**
     * Resource id of the current pack's sounds array. updateContentView sets it through
     * getSoundArrayId.
     */
    protected int soundsArrayId = 0;
    /**
     * Passed to the service's getDuration together with the position and pack.
     */
    protected boolean continuousPlay = true;
    protected boolean randomPlay = false;
    protected TextView durationText = null;
    protected TextView elapsedText = null;
    protected SeekBar seekBar = null;
    protected ProgressBar loadingProgress = null;
    protected ImageButton playButton = null;
    /**
     * The launch number at which the rate dialog appears. showLaunchDialog reloads it from prefs,
     * the dialog callbacks raise it, and onDestroy stores whatever value it holds at that point.
     */
    protected int launchLimit = 5;
    /**
     * The binding requested in onCreate and released in onDestroy.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast works only for the in-process binder that SoundPlayerService returns.
            SoundPlayerService.LocalBinder binder = (SoundPlayerService.LocalBinder) service;
            AbstractActivity.this.playerService = binder.getService();
            AbstractActivity.this.playerBound = true;
            Log.d(AbstractActivity.LOG_TAG, "onServiceConnected isBound = " + AbstractActivity.this.playerBound);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; playerService keeps its last reference. Checks made on
            // playerService != null, as in playRandomPack and updatePlayerVisibility, still reach
            // that object.
            AbstractActivity.this.playerBound = false;
        }
    };
    /**
     * Runs on the time picker's Cancel button. If a timer was ever created it is stopped, the icon
     * goes back to off and the title goes back to the app name. The sleepTimer field itself is
     * kept.
     */
    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (AbstractActivity.this.sleepTimer != null) {
                AbstractActivity.this.sleepTimer.cancel();
                AbstractActivity.this.timerButton.setBackground(AbstractActivity.this.getResources().getDrawable(DrawableIds.timerOff));
                AbstractActivity.this.setTitle(AbstractActivity.this.getString(StringIds.appName));
            }
        }
    };
    /**
     * Runs on the picker's OK button. The picked time is a duration, not a clock time. For
     * example, 01:30 becomes (60 + 30) × 60 × 1000 = 5,400,000 ms, and the countdown starts at
     * once, ticking every second.
     */
    protected TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            AbstractActivity.this.hour = hourOfDay;
            AbstractActivity.this.minute = minute;
            // Sets the title back before the new countdown starts writing its own ticks into the
            // activity title.
            AbstractActivity.this.timePickerDialog.setTitle(StringIds.sleepTimerTitle);
            long duration = AbstractActivity.this.hoursMinutesToMillis(AbstractActivity.this.hour, AbstractActivity.this.minute);
            if (AbstractActivity.this.sleepTimer != null) {
                AbstractActivity.this.sleepTimer.cancel();
            }
            // A picked time of 00:00 gives a duration of zero. The old timer is then only
            // cancelled, no new one starts, and the timer icon is switched back to off.
            if (duration != 0) {
                AbstractActivity.this.sleepTimer = new SleepTimer(duration, 1000L);
                AbstractActivity.this.sleepTimer.start();
                AbstractActivity.this.timerButton.setBackground(AbstractActivity.this.getResources().getDrawable(DrawableIds.timerOn));
            } else {
                AbstractActivity.this.timerButton.setBackground(AbstractActivity.this.getResources().getDrawable(DrawableIds.timerOff));
            }
            // Shows the picked duration as hh:mm:ss in the activity title, using the second field.
            // The first SleepTimer tick then replaces it.
            AbstractActivity.this.updateTitleWithTime();
        }
    };
    /**
     * Each run does one refresh. refreshProgress reposts this same runnable, which keeps the loop
     * going.
     */
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            AbstractActivity.this.refreshProgress();
        }
    };
    /**
     * Holds the progress loop off while the thumb is dragged, so the loop does not pull the thumb
     * back to the playing position. When the thumb is released, it seeks and restarts the loop.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean p2) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            AbstractActivity.this.progressHandler.removeCallbacks(AbstractActivity.this.updateRunnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Removes any pending refresh before calling refreshProgress below. Without this, a
            // second self-posting loop would start.
            AbstractActivity.this.progressHandler.removeCallbacks(AbstractActivity.this.updateRunnable);
            if (AbstractActivity.this.playerBound) {
                int duration = AbstractActivity.this.playerService.getDuration(AbstractActivity.this.positionInList, AbstractActivity.this.packNumber, AbstractActivity.this.continuousPlay, AbstractActivity.this.randomPlay);
                // Converts the seek bar progress, on the 0 to 100 scale set in onCreate, into a
                // position within the track's duration.
                int seekPosition = TimeFormatter.seekPosition(seekBar.getProgress(), duration);
                AbstractActivity.this.playerService.seekTo(seekPosition);
            }
            // Restarts the loop even when the service is not bound. In that case only the
            // reposting happens.
            AbstractActivity.this.refreshProgress();
        }
    };

    /**
     * Splits milliseconds into hours, minutes and seconds, dropping any part of a second. For
     * example, 3,725,000 ms is 3725 s, which gives 1 h, 2 min, 5 s and the string "01:02:05".
     */
    private String formatCountdown(long durationMs) {
        long totalSeconds = (int) (durationMs / 1000);
        int hours = (int) (totalSeconds / 3600);
        int minutes = (int) ((totalSeconds - (hours * 3600)) / 60);
        int seconds = (int) (totalSeconds - ((hours * 3600) + (minutes * 60)));
        return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
    }

    /**
     * The product is computed in int and then widened. The largest 24-hour pick, 23:59, gives
     * 86,340,000 ms, which fits in an int.
     */
    private long hoursMinutesToMillis(int hours, int minutes) {
        return ((hours * 60) + minutes) * 60 * 1000;
    }

    /**
     * Opens this app's own store page, built from the store URL prefix and the package name. It is
     * the rate dialog's Yes action.
     */
    private void openStorePage(DialogInterface dialog, int which) {
        Intent iStore = new Intent("android.intent.action.VIEW");
        iStore.setData(Uri.parse(getString(StringIds.storeUrlPrefix) + getPackageName()));
        startActivity(iStore);
    }

    /**
     * The parameters are ignored. The signature only matches the dialog click-listener lambda.
     */
    private void openPremium(DialogInterface dialog, int which) {
        launchPaywall();
    }

    /**
     * Runs when the rate dialog is dismissed with back or an outside tap. It moves the prompt 20
     * launches later. The change lasts only because onDestroy saves launchLimit.
     */
    private void postponeLaunchPrompt(DialogInterface dialog) {
        this.launchLimit += 20;
    }

    /**
     * The rate dialog's No button moves the prompt 30 launches later. It is saved the same way as
     * in postponeLaunchPrompt.
     */
    private void dismissLaunchPrompt(DialogInterface dialog, int which) {
        this.launchLimit += 30;
    }

    /**
     * Pads to two digits. For example, 5 gives "05" and 12 gives "12".
     */
    private static String padTwoDigits(int n) {
        if (n >= 10) {
            return String.valueOf(n);
        }
        return "0" + String.valueOf(n);
    }

    private void updateTitleWithTime() {
        StringBuilder formattedTime = new StringBuilder(padTwoDigits(this.hour));
        formattedTime.append(":").append(padTwoDigits(this.minute)).append(":").append(padTwoDigits(this.second));
        setTitle(formattedTime);
    }

    private void openPsalmOfTheDay() {
        // DAY_OF_YEAR runs from 1. The calendar is captured when the activity is created, so the
        // day does not advance while the activity stays alive.
        int dayOfYear = this.calendar.get(Calendar.DAY_OF_YEAR);
        // Example of the wrap-around: with an array of 100 entries, day 100 gives 0, which becomes
        // 100, and day 101 gives 1.
        Log.d(LOG_TAG, "DAY_OF_YEAR = " + dayOfYear);
        int resDays = getResources().getStringArray(ArrayIds.psalms).length;
        int psalmNumber = dayOfYear % resDays;
        if (psalmNumber == 0) {
            psalmNumber = getResources().getStringArray(ArrayIds.psalms).length;
        }
        Log.d(LOG_TAG, "psalmNumber = " + psalmNumber);
        if (this.playerBound) {
            Log.d(LOG_TAG, "stop Player Before Psalms Activity");
            // Playback is stopped before the new screen opens, so the two screens do not play at
            // the same time.
            this.playerService.stopPlayback();
        }
        Log.d(LOG_TAG, "Abstract nav menu pack = " + this.packNumber + ", positionInList = " + this.positionInList);
        // Saves the current pack and position, so they can be restored after coming back from the
        // daily reading.
        this.prefs.edit().putInt(LAST_POSITION_KEY, this.positionInList).putInt(LAST_PACK_KEY, this.packNumber).apply();
        Intent psalmIntent = new Intent(this, PsalmOfTheDayActivity.class);
        psalmIntent.putExtra(PACK_SOUND_NUMBER_KEY, 18);
        // psalmNumber runs from 1 to the array length, so subtracting one gives a zero-based
        // position.
        psalmIntent.putExtra(POSITION_IB_PACK_SOUND_NUMBER_KEY, psalmNumber - 1);
        startActivity(psalmIntent);
    }

    /**
     * Clears the back-from-psalms flag, stops any current playback and opens the player on a
     * random pack and a random item in it. The pack is picked uniformly first, then the item
     * inside that pack's array. Every array must be non-empty, because Random.nextInt rejects a
     * bound of zero.
     */
    private void playRandomPack() {
        this.prefs.edit().putBoolean(BACK_FROM_PSALMS_KEY, false).apply();
        if (this.playerService != null) {
            this.playerService.stopPlayback();
        }
        int randomPack = new Random().nextInt(getResources().getStringArray(ArrayIds.packNames).length);
        int randomArrayId = getSoundArrayId(randomPack);
        int randomPosition = new Random().nextInt(getResources().getStringArray(randomArrayId).length);
        Log.d("ZDNPLX_MAIN", "RANDOM randomPack = " + randomPack + ", randomPosition = " + randomPosition);
        Intent playerIntent = new Intent(this, PlayerActivity.class);
        playerIntent.putExtra(PACK_SOUND_NUMBER_KEY, randomPack);
        playerIntent.putExtra(POSITION_IB_PACK_SOUND_NUMBER_KEY, randomPosition);
        playerIntent.putExtra(RANDOM_MODE_KEY, true);
        startActivity(playerIntent);
    }

    /**
     * Sets the drawer items from the premium state, resource flags, the install age and the store
     * name. The rules run in order and later ones win. For example, a store other than the main
     * one hides the promo items even when their flags show them, and the more-apps store then
     * shows More apps again.
     */
    private void updateMenuVisibility() {
        NavigationView navigationView = findViewById(IdResources.navigationView);
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(IdResources.navRemoveAds).setVisible(!adsRemoved());
        nav_Menu.findItem(IdResources.navFirstPromoApp).setVisible(getResources().getBoolean(BoolIds.showFirstPromoApp));
        nav_Menu.findItem(IdResources.navSecondPromoApp).setVisible(getResources().getBoolean(BoolIds.showSecondPromoApp));
        Calendar nowTime = Calendar.getInstance();
        long now = nowTime.getTimeInMillis();
        long firstLaunch = this.prefs.getLong(FIRST_LAUNCH_DATE_KEY, -1L);
        // Whole days since the first launch, truncated. So 23 hours counts as 0 days and still
        // gets the [ad] labels.
        long diff = (now - firstLaunch) / 1000 / 60 / 60 / 24;
        // During the first day the promoted apps are marked as ads
        if (firstLaunch == -1 || diff < 1) {
            String herologoname = nav_Menu.findItem(IdResources.navFirstPromoApp).getTitle().toString();
            String fataastrology = nav_Menu.findItem(IdResources.navSecondPromoApp).getTitle().toString();
            nav_Menu.findItem(IdResources.navFirstPromoApp).setTitle("[ad] " + herologoname);
            nav_Menu.findItem(IdResources.navSecondPromoApp).setTitle("[ad] " + fataastrology);
        }
        // Both daily-reading items are hidden when there is at most one pack, when the pack offset
        // is above 18, when the content type is quran, or when the hide flag is set.
        if (getResources().getStringArray(ArrayIds.packNames).length <= 1 || getResources().getInteger(IntegerResources.packOffset) > 18 || getString(StringIds.contentType).equalsIgnoreCase("quran") || getResources().getBoolean(BoolIds.hideDailyReadings)) {
            nav_Menu.findItem(IdResources.navPsalmOfTheDay).setVisible(false);
            nav_Menu.findItem(IdResources.navVerseOfTheDay).setVisible(false);
        }
        if (!getString(StringIds.storeName).equals(BaseAdActivity.MAIN_STORE)) {
            nav_Menu.findItem(IdResources.navDeveloperPage).setVisible(false);
            nav_Menu.findItem(IdResources.navFirstPromoApp).setVisible(false);
            nav_Menu.findItem(IdResources.navSecondPromoApp).setVisible(false);
            nav_Menu.findItem(IdResources.navMoreApps).setVisible(false);
            nav_Menu.findItem(IdResources.navRemoveAds).setVisible(false);
        }
        if (getString(StringIds.storeName).equals(AppActions.MORE_APPS_STORE)) {
            nav_Menu.findItem(IdResources.navMoreApps).setVisible(true);
        }
    }

    /**
     * Sets up the views, the drawer, the service binding, the launch count and the paywall
     * launcher. The views are looked up right after super.onCreate, so the layout must be in place
     * by then. The fields found here are used by every other method in this class.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(IdResources.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawerLayout = findViewById(IdResources.drawerLayout);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, StringIds.drawerOpen, StringIds.drawerClose);
        drawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        NavigationView navigationView = findViewById(IdResources.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        Menu nav_Menu = navigationView.getMenu();
        // The Content item is hidden only when there is exactly one pack.
        nav_Menu.findItem(IdResources.navContent).setVisible(getResources().getStringArray(ArrayIds.packNames).length != 1);
        this.premiumForever = this.prefs.getBoolean("premiumForever", false);
        this.premiumSubscription = this.prefs.getBoolean("premiumSubscription", false);
        this.minute = this.prefs.getInt(TIMER_MINUTE_KEY, 15);
        this.hour = this.prefs.getInt(TIMER_HOUR_KEY, 0);
        this.timerButton = findViewById(IdResources.timerButton);
        this.contentWebView = findViewById(IdResources.contentWebView);
        // JavaScript is turned on for the pages loaded through buildContentUrl.
        this.contentWebView.getSettings().setJavaScriptEnabled(true);
        this.playButton = findViewById(IdResources.playButton);
        this.seekBar = findViewById(IdResources.seekBar);
        this.seekBar.setProgress(0);
        // With a max of 100, progress is a percentage of the track. seekListener and
        // refreshProgress both work on this scale.
        this.seekBar.setMax(100);
        this.seekBar.setOnSeekBarChangeListener(this.seekListener);
        this.loadingProgress = findViewById(IdResources.loadingProgress);
        this.elapsedText = findViewById(IdResources.elapsedText);
        this.durationText = findViewById(IdResources.durationText);
        this.verseText = findViewById(IdResources.verseText);
        // The binding completes asynchronously, so playerBound is still false on the log line
        // right after and throughout the rest of onCreate.
        bindService(new Intent(this, SoundPlayerService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
        Log.d("ZDNPLX_FAV", "AbstractActivity isBound = " + this.playerBound);
        updateMenuVisibility();
        // The stored default is 1, so the first launch records 2. For example, a stored 4 gives
        // launchNumber 5.
        this.launchNumber = this.prefs.getInt(LAUNCH_NUMBER_KEY, 1) + 1;
        this.prefs.edit().putInt(LAUNCH_NUMBER_KEY, this.launchNumber).apply();
        // The offerings are only logged here. The paywall is opened separately, through
        // paywallLauncher.
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onError(PurchasesError error) {
                Log.d("ZDNPLX_REV", "getOfferings error = " + error.getMessage());
            }

            @Override
            public void onReceived(Offerings offerings) {
                if (offerings.getCurrent() != null) {
                    Log.w("ZDNPLX_REV", "offerings.getCurrent() = " + offerings.getCurrent());
                    for (com.revenuecat.purchases.Package pack : offerings.getCurrent().getAvailablePackages()) {
                        Log.d("ZDNPLX_REV", "pack = " + pack);
                    }
                }
            }
        });
        // Built last in onCreate. launchPaywall depends on it and cannot be used before onCreate
        // has run.
        this.paywallLauncher = new PaywallActivityLauncher(this, this);
    }

    @Override
    public boolean adsRemoved() {
        // Any one of the two stored premium flags or the unlock flag check is enough.
        return this.premiumForever || this.premiumSubscription || FlagChecker.isEnabled(getString(StringIds.unlockFlag));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.mainMenu, menu);
        // The premium action is hidden when ads are already removed or when the app was not built
        // for the main store.
        if (adsRemoved() || !getString(StringIds.storeName).equals(BaseAdActivity.MAIN_STORE)) {
            menu.findItem(IdResources.actionPremium).setVisible(false);
        }
        return true;
    }

    /**
     * Ends the sleep timer and the progress loop, stops playback, unbinds the service, and saves
     * the timer duration and launchLimit.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running sleep timer and the progress loop end with the activity.
        if (this.sleepTimer != null) {
            this.sleepTimer.cancel();
        }
        this.progressHandler.removeCallbacks(this.updateRunnable);
        // The unbind runs only while bound, and the flag is reset afterwards.
        if (this.playerBound) {
            this.playerService.stopPlayback();
            unbindService(this.serviceConnection);
            this.playerBound = false;
        }
        this.prefs.edit().putInt(TIMER_MINUTE_KEY, this.minute).putInt(TIMER_HOUR_KEY, this.hour).putInt(CONTROL_LAUNCH_NUMBER_KEY, this.launchLimit).apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar premium action opens the same paywall as the drawer's Remove Ads item.
        if (item.getItemId() == IdResources.actionPremium) {
            launchPaywall();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores one premium flag. onPaywallResult calls it twice per purchase, once for each key, so
     * each call can trigger the updates on its own.
     */
    protected void savePremiumStatus(String key, Boolean isPremium) {
        Log.d(LOG_TAG, "savePremiumStatus");
        // The launch dialog, the ad refresh and the options menu rebuild run only when the stored
        // value actually changes.
        // The new value is written afterwards, so the comparison sees the old one.
        boolean statusChanged = isPremium.booleanValue() != this.prefs.getBoolean(key, false);
        if (statusChanged) {
            showLaunchDialog();
            updateAdVisibility();
            invalidateOptionsMenu();
        }
        this.prefs.edit().putBoolean(key, isPremium).apply();
    }

    /**
     * Redraws the time labels and seek bar, then reposts updateRunnable half a second later. The
     * refresh keeps running on the main thread until the callbacks are removed, as the seek
     * listener does.
     */
    public void refreshProgress() {
        // When the service is not bound, nothing is drawn, but the loop still reposts itself. It
        // keeps polling until the binding completes.
        if (this.playerBound) {
            long duration = this.playerService.getDuration(this.positionInList, this.packNumber, this.continuousPlay, this.randomPlay);
            long currentPosition = this.playerService.getCurrentPosition();
            this.elapsedText.setText(TimeFormatter.format(currentPosition));
            this.durationText.setText(TimeFormatter.format(duration));
            int progress = TimeFormatter.progressOf(currentPosition, duration);
            this.seekBar.setProgress(progress);
        }
        this.progressHandler.postDelayed(this.updateRunnable, 500L);
    }

    protected void updatePlayerVisibility() {
        if (this.playerService != null) {
            // While the service is not ready, the loading spinner replaces the seek bar. Nothing
            // changes before the service connects.
            if (!this.playerService.isPrepared()) {
                this.seekBar.setVisibility(View.GONE);
                this.loadingProgress.setVisibility(View.VISIBLE);
                return;
            }
            // Once the service reports it is prepared, the seek bar shows again and the spinner
            // hides.
            this.seekBar.setVisibility(View.VISIBLE);
            this.loadingProgress.setVisibility(View.GONE);
        }
    }

    void launchPaywall() {
        // The library launcher shows the paywall only when the named entitlement is not already
        // active for the user.
        this.paywallLauncher.launchIfNeeded("premium_entitlement");
    }

    @Override
    public void onActivityResult(PaywallResult canonicalPaywallResult) {
        // The paywall launcher's callback, forwarded to onPaywallResult.
        onPaywallResult(canonicalPaywallResult);
    }

    /**
     * After a purchase, any active entitlement sets both premium flags to true, and no active
     * entitlement sets both to false. Missing customer info changes nothing. A cancelled or failed
     * result is only logged.
     */
    public void onPaywallResult(PaywallResult paywallResult) {
        if (paywallResult instanceof PaywallResult.Cancelled) {
            Log.d("ZDNPLX_REV", "onActivityResult = Cancelled");
        } else if (paywallResult instanceof PaywallResult.Purchased) {
            Log.d("ZDNPLX_REV", "onActivityResult = Purchased");
            CustomerInfo customerInfo = ((PaywallResult.Purchased) paywallResult).getCustomerInfo();
            if (customerInfo != null) {
                if (customerInfo.getEntitlements().getActive().isEmpty()) {
                    this.premiumForever = false;
                    this.premiumSubscription = false;
                } else {
                    this.premiumForever = true;
                    this.premiumSubscription = true;
                }
                // Each flag is saved separately. Each save compares its own key, so the dialog and
                // the ad refresh can run for either change.
                savePremiumStatus("premiumForever", Boolean.valueOf(this.premiumForever));
                savePremiumStatus("premiumSubscription", Boolean.valueOf(this.premiumSubscription));
            }
        } else if (paywallResult instanceof PaywallResult.Error) {
            Log.d("ZDNPLX_REV", "onActivityResult = Error");
        }
    }

    /**
     * Shows the rate dialog only when the launch count is exactly equal to the stored limit, which
     * defaults to 6. For example, a limit of 6 shows the dialog on the sixth launch. Yes leaves
     * the limit as it is, so later launches pass it without asking. No and a dismiss raise it by
     * 30 and 20. In this class it is called only from savePremiumStatus.
     */
    public void showLaunchDialog() {
        this.launchLimit = this.prefs.getInt(CONTROL_LAUNCH_NUMBER_KEY, 6);
        Log.d(LOG_TAG, "Launch number = " + this.launchNumber + " Control number = " + this.launchLimit);
        if (this.launchNumber == this.launchLimit) {
            new AlertDialog.Builder(this, StyleResources.dialogTheme).setTitle(StringIds.rateDialogTitle).setMessage(StringIds.rateDialogMessage).setNegativeButton(android.R.string.no, (dialog, which) -> {
                dismissLaunchPrompt(dialog, which);
            }).setPositiveButton(android.R.string.yes, (dialog, which) -> {
                openStorePage(dialog, which);
            }).setOnCancelListener(dialog -> {
                postponeLaunchPrompt(dialog);
            }).create().show();
        }
    }

    /**
     * A one-button message. Its positive button opens the paywall.
     */
    public void showMessageDialog(Context context, String message) {
        new AlertDialog.Builder(context, StyleResources.dialogTheme).setTitle(StringIds.messageDialogTitle).setMessage(message).setPositiveButton(android.R.string.yes, (dialogInterface, which) -> {
            openPremium(dialogInterface, which);
        }).create().show();
    }

    public void openApp(Context context, String packageName) {
        // Opens the app if it is installed, and otherwise opens its store page. NEW_TASK is added
        // because the given context may not be an activity.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            launchIntent = new Intent("android.intent.action.VIEW");
            launchIntent.setData(Uri.parse(getString(StringIds.storeUrlPrefix) + packageName));
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }

    /**
     * The view argument is not used, which is why the drawer can pass null.
     */
    public void showContent(View v) {
        Intent contentIntent = new Intent(this, ContentActivity.class);
        // CLEAR_TOP reuses an existing ContentActivity in the back stack instead of stacking
        // another one.
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(contentIntent);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == IdResources.navRelatedApp1) {
            Intent i = new Intent("android.intent.action.VIEW");
            // Each related-app link is built from the store URL prefix, that app's id string and
            // the store link suffix.
            i.setData(Uri.parse(getString(StringIds.storeUrlPrefix) + getString(StringIds.relatedApp1) + getString(StringIds.storeLinkSuffix)));
            startActivity(i);
        } else if (id == IdResources.navRelatedApp2) {
            Intent i2 = new Intent("android.intent.action.VIEW");
            i2.setData(Uri.parse(getString(StringIds.storeUrlPrefix) + getString(StringIds.relatedApp2) + getString(StringIds.storeLinkSuffix)));
            startActivity(i2);
        } else if (id == IdResources.navRelatedApp3) {
            Intent i3 = new Intent("android.intent.action.VIEW");
            i3.setData(Uri.parse(getString(StringIds.storeUrlPrefix) + getString(StringIds.relatedApp3) + getString(StringIds.storeLinkSuffix)));
            startActivity(i3);
        } else if (id == IdResources.navRelatedApp4) {
            Intent i4 = new Intent("android.intent.action.VIEW");
            i4.setData(Uri.parse(getString(StringIds.storeUrlPrefix) + getString(StringIds.relatedApp4) + getString(StringIds.storeLinkSuffix)));
            startActivity(i4);
        } else if (id == IdResources.navRelatedApp5) {
            Intent i5 = new Intent("android.intent.action.VIEW");
            i5.setData(Uri.parse(getString(StringIds.storeUrlPrefix) + getString(StringIds.relatedApp5) + getString(StringIds.storeLinkSuffix)));
            startActivity(i5);
        } else if (id == IdResources.navRemoveAds) {
            launchPaywall();
        } else if (id == IdResources.navFavorites) {
            startActivity(new Intent(this, FavoritesActivity.class));
        } else if (id == IdResources.navContent) {
            showContent(null);
        } else if (id == IdResources.navPsalmOfTheDay) {
            openPsalmOfTheDay();
        } else if (id == IdResources.navFirstPromoApp) {
            openApp(this, getString(StringIds.firstPromoAppPackage));
        } else if (id == IdResources.navSecondPromoApp) {
            openApp(this, getString(StringIds.secondPromoAppPackage));
        } else if (id == IdResources.navRandom) {
            playRandomPack();
        } else if (id == IdResources.navMoreApps) {
            AppActions.showMoreApps(this, getString(StringIds.storeName), getPackageName());
        } else if (id == IdResources.navVerseOfTheDay) {
            startActivity(new Intent(this, VerseOfTheDayActivity.class));
        } else if (id == IdResources.navRateApp) {
            AppActions.rateApp(this, getString(StringIds.storeName), getPackageName());
        } else if (id == IdResources.navDeveloperPage) {
            AppActions.openDeveloperPage(this, getString(StringIds.developerId));
        } else if (id == IdResources.navContact) {
            AppActions.contactDeveloper(this, getString(StringIds.contactAddress));
        }
        ((DrawerLayout) findViewById(IdResources.drawerLayout)).closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Only dialog id 0 is built, as the sleep-timer picker. Any other id returns null. Through the
     * managed-dialog mechanism this runs once per id and the dialog is reused, so hour and minute
     * seed the picker only when it is first created.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != 0) {
            return null;
        }
        this.timePickerDialog = new CustomTimePickerDialog(this, this.timeSetListener, this.hour, this.minute, true);
        this.timePickerDialog.setTitle(StringIds.sleepTimerTitle);
        // The positive button (the system OK text) uses the dialog itself as its listener, so it
        // applies the picked time. The negative button (the system Cancel text) runs
        // cancelListener.
        this.timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), this.timePickerDialog);
        this.timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), this.cancelListener);
        // An outside tap dismisses the dialog without calling either button listener.
        this.timePickerDialog.setCanceledOnTouchOutside(true);
        return this.timePickerDialog;
    }

    /**
     * Converts zero-based indexes to one-based asset names. For example, pack 0, position 2 and a
     * pack offset of 3 give bible/pack4/t3.html. Quran content ignores the pack, so the same
     * position gives quran/t3.xhtml.
     */
    protected String buildContentUrl(int currentPackIndex, int currentListPosition) {
        String contentURL;
        int packSound = currentPackIndex + 1 + getResources().getInteger(IntegerResources.packOffset);
        int position = currentListPosition + 1;
        if (getString(StringIds.contentType).equalsIgnoreCase("quran")) {
            contentURL = "file:///android_asset/quran/t" + position + ".xhtml";
        } else {
            contentURL = "file:///android_asset/bible/pack" + packSound + "/t" + position + ".html";
        }
        return contentURL;
    }

    // Index of the ad slot that precedes the given position
    int precedingAdIndex(int listPosition) {
        return (listPosition - getResources().getInteger(IntegerResources.firstAdPosition)) / getResources().getInteger(IntegerResources.adInterval);
    }

    // Maps a data position to its row in the list, which has native ads interleaved
    int toListPosition(int dataPosition) {
        if (dataPosition < getResources().getInteger(IntegerResources.firstAdPosition)) {
            return dataPosition;
        }
        // Each interval holds one ad row and adInterval - 1 data rows.
        if (dataPosition < getResources().getInteger(IntegerResources.firstAdPosition) + ((getResources().getInteger(IntegerResources.adInterval) - 1) * this.nativeAds.size())) {
            return dataPosition + ((dataPosition - getResources().getInteger(IntegerResources.firstAdPosition)) / (getResources().getInteger(IntegerResources.adInterval) - 1)) + 1;
        }
        return dataPosition + this.nativeAds.size();
    }

    // Maps a list row back to its data position, skipping the interleaved native ads
    int fromListPosition(int listItemPosition) {
        if (listItemPosition < getResources().getInteger(IntegerResources.firstAdPosition)) {
            return listItemPosition;
        }
        int extra = listItemPosition < getResources().getInteger(IntegerResources.firstAdPosition) + (getResources().getInteger(IntegerResources.adInterval) * this.nativeAds.size()) ? precedingAdIndex(listItemPosition) + 1 : this.nativeAds.size();
        return listItemPosition - extra;
    }

    /**
     * Sets the current pack's array id, then the title, the verse text, the list scroll, the web
     * page and the list redraw, in that order. The verse text is set only when the position exists
     * in the array.
     */
    public void updateContentView() {
        this.soundsArrayId = getSoundArrayId(this.packNumber);
        setTitle(getResources().getStringArray(ArrayIds.packNames)[this.packNumber]);
        if (this.positionInList < getResources().getStringArray(this.soundsArrayId).length) {
            this.verseText.setText(getResources().getStringArray(this.soundsArrayId)[this.positionInList]);
        }
        // The list scrolls only when the current row is off screen or is the last visible row,
        // which may be only partly shown.
        if (toListPosition(this.positionInList) >= this.listView.getLastVisiblePosition() || toListPosition(this.positionInList) < this.listView.getFirstVisiblePosition()) {
            int positionWithAds = toListPosition(this.positionInList);
            if (positionWithAds < 0) {
                positionWithAds = 0;
            }
            // Focus is requested in touch mode before setSelection, so the selection can move the
            // list to the row.
            this.listView.requestFocusFromTouch();
            this.listView.setSelection(positionWithAds);
        }
        String contentURL = buildContentUrl(this.packNumber, this.positionInList);
        this.contentWebView.loadUrl(contentURL);
        this.listView.invalidateViews();
    }

    /**
     * Looks up the array named sounds_arrayN, where N is the pack index plus one. Quran content
     * always uses sounds_array1. A name that does not exist gives a resource id of 0.
     */
    int getSoundArrayId(int packIndex) {
        int res = getResources().getIdentifier("sounds_array" + (packIndex + 1), "array", getPackageName());
        if (getString(StringIds.contentType).equalsIgnoreCase("quran")) {
            return getResources().getIdentifier("sounds_array1", "array", getPackageName());
        }
        return res;
    }

    @Override
    void continueAfterAd() {
        Log.d("ZDNPLX_ADS", "ContentActivity position = " + this.packNumber);
        Intent pIntent = new Intent(this, PlayerActivity.class);
        pIntent.putExtra(PACK_SOUND_NUMBER_KEY, this.packNumber);
        startActivity(pIntent);
    }

    /**
     * A countdown whose ticks write the remaining time into the activity title. When it finishes,
     * it stops playback and closes the activity.
     */
    public class SleepTimer extends CountDownTimer {
        public SleepTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            AbstractActivity.this.playerService.stopPlayback();
            AbstractActivity.this.finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 3,725,000 ms left shows the sleep-timer title followed by two spaces
            // and "01:02:05".
            AbstractActivity.this.setTitle(AbstractActivity.this.getString(StringIds.sleepTimerTitle) + "  " + AbstractActivity.this.formatCountdown(millisUntilFinished));
        }
    }
}

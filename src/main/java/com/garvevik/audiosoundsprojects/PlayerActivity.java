/*
 * Plays and lists the sounds of one pack at a time, keeping the current pack and position in
 * inherited fields that each control reads and updates. onCreate takes the pack and position from
 * the launching intent or from preferences, wires the list, the play button and several broadcast
 * receivers, and requests audio focus. onPause saves the position back, and onDestroy releases the
 * focus and unregisters the same four receivers. Play, list taps, next/previous and new intents
 * all act through the player service and then redraw the list and content. PackAdapter mixes
 * native ad rows with sound rows and handles each row's favorite, share, read and download
 * actions; downloads go through a PackDownloader whose pending map the download receiver clears.
 */
package com.garvevik.audiosoundsprojects;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.HashSet;

import ads.AdProviders;
import util.PackDownloader;
import util.TimeFormatter;

/**
 * The activity registers itself as the audio focus listener in onCreate, so onAudioFocusChange
 * gets every focus change until onDestroy abandons focus.
 */
public class PlayerActivity extends AbstractActivity implements AudioManager.OnAudioFocusChangeListener {

    private static String logTag = "ZDNPLX_MAIN";
    /**
     * True while the web view replaces the sound list; onBackPressed, showText, startRandomMode
     * and onResume read or reset it so the two views' visibility matches it.
     */
    private boolean textShown = false;
    /**
     * Set only from intent extras and used once: updatePlayButton calls startRandomMode, which
     * clears it so later resumes do not restart playback.
     */
    private boolean randomMode = false;
    private AudioManager audioManager;
    private BroadcastReceiver noisyReceiver;
    /**
     * Makes a run of loss callbacks send a single pause click; a focus gain clears it.
     */
    private boolean pausedByFocus = false;

    /**
     * Holds pending downloads as a map from download id to destination file name; both download
     * receivers and the adapter read it.
     */
    private PackDownloader downloadTracker;

    // BroadcastReceiver to notify about receiving Download complete event
    // and updating Downloads state
    BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {

        // Looks up the finished id (-1 when the extra is absent) in the pending map and drops the
        // entry, which stops that row's spinner; the content and progress are refreshed even when
        // the id has no entry.
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(logTag, "onCompleteDownloadPlayer download ");
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            Log.d(logTag, "onCompleteDownloadPlayer id = " + downloadId);
            String destFileName = downloadTracker.downloads.get(downloadId);
            if (destFileName != null) {

                Log.d(logTag, "onComplete destFileName = " + destFileName);
                downloadTracker.downloads.remove(downloadId);
            }

            updateContentView();
            refreshProgress();
        }
    };

    // BroadcastReceiver to notify about Download notification was clicked
    BroadcastReceiver notificationClickReceiver = new BroadcastReceiver() {
        // Only shows a toast; tapping the download notification opens nothing here.
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(logTag, "onNotificationClick download ");

            Toast.makeText(context, "Audio bible!", Toast.LENGTH_SHORT).show();
        }
    };

    // Receives pack and position updates while the player is shown
    private BroadcastReceiver stateUpdateReceiver = new BroadcastReceiver() {
        // Takes the pack and position from the event extras, with 0 for a missing key, then
        // refreshes the player bar and content; other actions are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT")) {

                Bundle extras = intent.getExtras();

                if (extras != null) {

                    positionInList = extras.getInt(WALLPAPER_POSITION_KEY);
                    packNumber = extras.getInt(WALLPAPER_PACK_KEY);

                    updatePlayerVisibility();
                    updateContentView();
                }
            }
        }
    };

    /**
     * onDestroy unregisters both receivers, so this must run exactly once per onCreate;
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private void initDownloadReceivers() {

        registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        registerReceiver(notificationClickReceiver, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
    }

    @Override
    public void setupLayout() {

        // The views looked up later, such as lv_main, btn_prev and drawer_layout, come from this
        // layout.
        setContentView(R.layout.activity_player);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(logTag, "lifecycle onCreate");
        // Intent extras always choose the pack, but the position is restored from preferences
        // whenever the requested pack equals the last saved pack.
        Bundle extras = this.getIntent().getExtras();
        int positionIB = 0;

        if (extras != null) {

            packNumber = extras.getInt(PACK_SOUND_NUMBER_KEY, 0);
            positionIB = extras.getInt(POSITION_IB_PACK_SOUND_NUMBER_KEY, 0);
            randomMode = extras.getBoolean(RANDOM_MODE_KEY, false);
        }

        // Example: the last session saved pack 2 at position 7. A launch for pack 2 resumes at 7
        // whatever position the intent holds. A launch for pack 3 with position 4 starts at 4, and
        // without a position it starts at 0.
        if (packNumber == prefs.getInt(LAST_PACK_KEY, 0)) {
            positionInList = prefs.getInt(LAST_POSITION_KEY, 0);
        } else {
            if (positionIB != 0) {
                positionInList = positionIB;
            } else {
                positionInList = 0;
            }
        }

        Log.d(logTag, "onCreate packNumber=" + packNumber + " positionInList=" + positionInList);

        // soundsArrayId must match packNumber before the adapter is attached, because the
        // adapter's count and rows read it.
        soundsArrayId = getSoundArrayId(packNumber);

        adapter = new PackAdapter(PlayerActivity.this);

        listView = findViewById(R.id.lv_main);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listItemClickListener);
        listView.setSelection(positionInList);

        HashSet<String> dSet = new HashSet<String>(100);

        // The set returned by getStringSet must not be modified, so it is copied into a new
        // HashSet that onFavoriteClick can change; dSet is the empty default when nothing is
        // stored.
        favoriteSet = new HashSet<String>(prefs.getStringSet("favorites", dSet));

        // for one pack activity only hide previous button
        findViewById(R.id.btn_prev).setVisibility(getResources().getStringArray(R.array.pack_names_array).length == 1 ? View.INVISIBLE : View.VISIBLE);

        playButton.setOnClickListener(playClickListener);

        updateContentView();

        downloadTracker = new PackDownloader(PlayerActivity.this);

        initDownloadReceivers();

        // Wallpaper update events go to stateUpdateReceiver; priority 5 sets its order among
        // receivers of an ordered broadcast of this action.
        IntentFilter intentFilter = new IntentFilter("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT");

        intentFilter.setPriority(5);

        registerReceiver(stateUpdateReceiver, intentFilter);

        // NoisyAudioReceiver also receives phone state broadcasts but acts only on the
        // becoming-noisy action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        noisyReceiver = new NoisyAudioReceiver();

        this.registerReceiver(noisyReceiver, filter);

        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // Focus is requested once here and abandoned in onDestroy; losses and gains in between go
        // to onAudioFocusChange.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        refreshProgress();

        Log.d("ZDNPLX_FAV", "PlayerActivity isBound = " + playerBound);
    }

    // Close the drawer or the text first, leave the app when there is only one pack
    @Override
    public void onBackPressed() {

        // The checks run in order: an open drawer is closed first, then shown text is dismissed,
        // and back leaves the screen only when both are closed.
        Log.d(logTag, "lifecycle onBackPressed");

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {

            drawer.closeDrawer(GravityCompat.START);

        } else if (textShown) {

            textShown = false;
            listView.setVisibility(View.VISIBLE);
            contentWebView.setVisibility(View.GONE);

        } else if (getResources().getStringArray(R.array.pack_names_array).length == 1) {

            if (PlayerActivity.this.canShowAd()) {

                PlayerActivity.this.canRequestAds();
            }

            // With a single pack, back ends the app: the launch counter is incremented and saved
            // before finishAffinity finishes this activity and those below it with the same
            // affinity.
            launchNumber++;
            prefs.edit().putInt(LAUNCH_NUMBER_KEY, (launchNumber)).apply();

            finishAffinity();

        } else {

            super.onBackPressed();
        }
    }

    /**
     * Writes the pair that onCreate and onResume read back to restore the last played sound.
     */
    private void saveLastPlayedSound() {

        prefs.edit().putInt(LAST_POSITION_KEY, positionInList).putInt(LAST_PACK_KEY, packNumber).apply();
    }

    @Override
    public void onPause() {

        super.onPause();

        Log.d(logTag, "lifecycle onPause LAST_PACK = " + packNumber + " LAST_POSITION = " + positionInList);

        // Stops the periodic progress updates while the activity is not in the foreground;
        // onResume calls refreshProgress again.
        progressHandler.removeCallbacks(updateRunnable);

        saveLastPlayedSound();
    }

    @Override
    public void onResume() {

        super.onResume();

        // The flag is cleared as soon as it is read, so this restore runs only on the first resume
        // after it was set. The pack and position then come from saved preferences instead of the
        // fields, and the text view is closed.
        boolean backFromPsalms = prefs.getBoolean(BACK_FROM_PSALMS_KEY, false);

        if (backFromPsalms) {

            prefs.edit().putBoolean(BACK_FROM_PSALMS_KEY, false).apply();

            positionInList = prefs.getInt(LAST_POSITION_KEY, 0);

            packNumber = prefs.getInt(LAST_PACK_KEY, 0);

            Log.d(logTag, "lifecycle onResume after PSALM pack = " + packNumber + " positionInList = " + positionInList);

            textShown = false;
            listView.setVisibility(View.VISIBLE);
            contentWebView.setVisibility(View.GONE);

            updateContentView();

        } else {

            Log.d(logTag, "lifecycle onResume pack = " + packNumber + " positionInList = " + positionInList + ", isBackFromPsalms = " + backFromPsalms);
        }

        refreshProgress();

        // Favorites are reloaded and copied each time, as in onCreate, so changes saved while the
        // activity was in the background are picked up.
        HashSet<String> dSet = new HashSet<String>(100);

        favoriteSet = new HashSet<String>(prefs.getStringSet("favorites", dSet));

        (new Handler()).postDelayed(new Runnable() {

            @Override
            public void run() {

                updatePlayButton();
            }
        }, 500L);
    }

    /**
     * Check Play button should show Play or Pause image
     */
    private void updatePlayButton() {

        // With no service nothing happens. In random mode the current pack and position start
        // playing, instead of only syncing the button image.
        if (playerService != null) {

            // Restart playback if random mode was requested
            if (randomMode) {

                startRandomMode();

            } else {

                if (playerService.isPlaying()) {

                    Log.d(logTag, "onResume Main isMediaPlayerPlaying = true");

                    playButton.setBackgroundResource(R.drawable.button_pause_selector);

                } else {

                    Log.d(logTag, "onResume Main isMediaPlayerPlaying = false");

                    playButton.setBackgroundResource(R.drawable.button_play_selector);
                }
            }
        }
    }

    // Process Play button presses
    private View.OnClickListener playClickListener = v -> {

        // Nothing happens until the service is bound. A position at or past the end of the sound
        // array is not played; for example, at 10 in a 10-sound pack, nextSound moves to position
        // 0 of the next pack.
        if (playerBound) {
            if (playerService.isPlaying()) { // if pause

                playButton.setBackgroundResource(R.drawable.button_play_selector);

                playerService.pauseAndStopForeground();

            } else { // if play

                playButton.setBackgroundResource(R.drawable.button_pause_selector);

                Log.d(logTag, "playButtonListener positionInList = " + positionInList);

                if (positionInList < getResources().getStringArray(soundsArrayId).length) {

                    playerService.playTrack(positionInList, packNumber, true);

                } else {

                    nextSound(null);
                }

                updatePlayerVisibility();
            }
        }
    };

    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            Log.d(logTag, "listListener position = " + position + " positionInList=" + positionInList);

            // Tapping a different sound stops the current one and plays the new track. Tapping the
            // current sound only resumes it when it is not playing, so tapping the playing row
            // does not restart it.
            if (positionInList != fromListPosition(position) && playerService != null) {

                positionInList = fromListPosition(position);

                playerService.stopPlayback();
                playerService.playTrack(positionInList, packNumber, true);
                playButton.setBackgroundResource(R.drawable.button_pause_selector);

                updatePlayerVisibility();

            } else {

                if (playerService != null && !playerService.isPlaying()) {

                    playerService.playTrack(positionInList, packNumber, true);
                    playButton.setBackgroundResource(R.drawable.button_pause_selector);
                    updatePlayerVisibility();
                }
            }

            // Redraws all rows so getView moves the highlight to the new positionInList.
            listView.invalidateViews();
        }
    };

    // Move to next track
    public void nextSound(View view) {

        // Example: in a 10-sound pack at position 9 the index becomes 10, so it wraps to 0 and the
        // pack advances; after the last pack it wraps to pack 0.
        positionInList++;

        if (positionInList >= getResources().getStringArray(soundsArrayId).length) {

            positionInList = 0;
            packNumber++;
            if (packNumber >= getResources().getStringArray(R.array.pack_names_array).length) {

                packNumber = 0;
            }
        }

        // Recomputed on every call because the pack may have changed above.
        soundsArrayId = getSoundArrayId(packNumber);

        reloadSound();
    }

    public void previousSound(View view) {

        // Going back from position 0 moves to the last sound of the previous pack, wrapping from
        // pack 0 to the last pack; an empty sound array puts the position at 0 instead of -1.
        positionInList--;

        if (positionInList < 0) {

            packNumber--;
            if (packNumber < 0) {

                packNumber = getResources().getStringArray(R.array.pack_names_array).length - 1;
            }

            soundsArrayId = getSoundArrayId(packNumber);

            positionInList = getResources().getStringArray(soundsArrayId).length - 1;
            if (positionInList < 0) {
                positionInList = 0;
            }
        }

        reloadSound();
    }

    /**
     * Keeps the play state across a track change: if a track was playing, it is stopped and the
     * new position starts; if not, playback just stops and the button shows play. Without a bound
     * service only the content refresh runs.
     */
    private void reloadSound() {

        if (playerBound) {

            if (playerService.isPlaying()) {

                playerService.stopPlayback();
                playButton.setBackgroundResource(R.drawable.button_pause_selector);

                Log.d(logTag, "positionInList = " + positionInList + " getResources().getStringArray(soundsArrayId).length = " +
                        getResources().getStringArray(soundsArrayId).length);

                if (positionInList < getResources().getStringArray(soundsArrayId).length) {

                    playerService.playTrack(positionInList, packNumber, true);

                } else {

                    // nextSound advances the position and calls reloadSound again for it.
                    nextSound(null);
                }

                updatePlayerVisibility();

            } else {

                playerService.stopPlayback();

                playButton.setBackgroundResource(R.drawable.button_play_selector);
            }
        }

        updateContentView();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        Log.d(logTag, "onNewIntent intent = " + intent.getExtras() + " isBound = " + playerBound);

        // setIntent makes later getIntent calls, including the read below, return this new intent
        // instead of the launching one.
        setIntent(intent);
        Bundle extras = this.getIntent().getExtras();

        if (extras != null) {

            // Unlike onCreate, the position comes straight from the intent and saved preferences
            // are ignored. Playback stops, and a requested random mode starts from
            // updatePlayButton after the following onResume.
            packNumber = extras.getInt(PACK_SOUND_NUMBER_KEY, 0);
            positionInList = extras.getInt(POSITION_IB_PACK_SOUND_NUMBER_KEY, 0);
            randomMode = extras.getBoolean(RANDOM_MODE_KEY, false);

            if (playerService != null) {

                Log.d(logTag, "onNewIntent playerService != null");

                playerService.stopPlayback();
            }
        }

        updateContentView();
    }

    private void startRandomMode() {

        // Cleared first so each request runs once, even if updatePlayButton is called again.
        randomMode = false;

        // With textShown forced to false, showText always takes its show branch and loads the text
        // for the current pack and position.
        if (getResources().getBoolean(R.bool.enableFavoriteTextContent)) {

            textShown = false;
            showText(null);
        }

        Log.d(logTag, "startRandomMode packNumber = " + packNumber + ", positionInList = " + positionInList);

        // A playing track is stopped before the chosen one starts and the button switches to
        // pause; without a service nothing plays.
        if (playerService != null) {

            if (playerService.isPlaying()) {

                Log.d(logTag, "startRandomMode playerService != null isMediaPlayerPlaying packNumber = " + packNumber + ", positionInList = " + positionInList);

                playerService.stopPlayback();
            }

            Log.d(logTag, "startRandomMode playerService != null packNumber = " + packNumber + ", positionInList = " + positionInList);

            playerService.playTrack(positionInList, packNumber, true);

            playButton.setBackgroundResource(R.drawable.button_pause_selector);
        }
    }

    // Pause playback once when audio focus is lost
    @Override
    public void onAudioFocusChange(int focusChange) {

        // Loss values are zero or negative. pausedByFocus makes this pause happen once per loss;
        // regaining focus clears it, so a later loss pauses again.
        if (focusChange <= 0) {
            if (playerService != null) {
                if (playerService.isPlaying() && !pausedByFocus) {

                    Log.d(logTag, "onAudioFocusChange LOSS -> PAUSE");

                    pausedByFocus = true;

                    // performClick goes through playClickListener, which pauses only when the
                    // service is bound and playing, and also swaps the button image.
                    playButton.performClick();
                }
            }
        } else {
            pausedByFocus = false;
        }
    }

    public class NoisyAudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {

            Log.d(logTag, "MyMusicIntentReceiver onReceive");

            // On becoming noisy, for example when headphones are unplugged, playback pauses and
            // the button shows play; other actions do nothing.
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {

                if (playerService != null) {

                    playButton.setBackgroundResource(R.drawable.button_play_selector);

                    playerService.pausePlayback();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        Log.d(logTag, "Player lifecycle onDestroy LAST_PACK = " + packNumber + ", LAST_POSITION = " + positionInList);

        Log.d(logTag, "onDestroy " + "packNumber=" + packNumber + " " + "positionInList=" + positionInList);

        // Releases what onCreate acquired: audio focus and the four receivers registered there.
        audioManager.abandonAudioFocus(this);

        unregisterReceiver(stateUpdateReceiver);

        unregisterReceiver(noisyReceiver);

        unregisterReceiver(downloadCompleteReceiver);

        unregisterReceiver(notificationClickReceiver);
    }

    @Override
    public void showContent(View view) {

        Intent intent = new Intent(this, ContentActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing ContentActivity in the
        // back stack instead of stacking another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("packNumber", packNumber);
        startActivity(intent);
    }

    public void showText(View v) {

        // Toggles between the list and the web view; each time the text is shown it loads the page
        // for the current pack and position.
        if (textShown) {

            textShown = false;
            listView.setVisibility(View.VISIBLE);
            contentWebView.setVisibility(View.GONE);

        } else {

            textShown = true;

            listView.setVisibility(View.INVISIBLE);
            contentWebView.setVisibility(View.VISIBLE);
            String url = buildContentUrl(packNumber, positionInList);
            contentWebView.loadUrl(url);
        }
    }

    // --------------------------- Timer Dialog -------------------------------------------

    public void showTimerDialog(View view) {

        // The timer dialog opens when ads are removed or the ads provider string is not AdMob;
        // otherwise a message is shown.
        if (adsRemoved() || !getString(R.string.ads).equals(AdProviders.AD_MOB)) {

            showDialog(0);

        } else {

            showMessageDialog(this, getString(R.string.only_remove_ads));
        }
    }

    /**
     * Rows are either sounds or native ads. List positions are turned into sound array indices
     * with fromListPosition and into ad indices with precedingAdIndex. Row actions read the
     * activity's packNumber at the moment of the tap.
     */
    public class PackAdapter extends BaseAdapter {

        Context context;
        /**
         * These values are returned by getItemViewType and must stay below the 2 returned by
         * getViewTypeCount.
         */
        final int TYPE_ITEM = 0;
        final int TYPE_AD = 1;

        public PackAdapter(Context context) {

            this.context = context;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Returns the list position itself, boxed, not a sound name.
         */
        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public int getViewTypeCount() {

            // With two view types, ListView passes getView only recycled views of the same kind,
            // so a sound row layout is never reused for an ad row.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {

            // An ad occupies list position p only when p is at or after native_ad_start, lands on a
            // multiple of native_ad_interval from it, and falls before the last loaded ad's slot.
            // Example: start 3, every 5, two ads gives ad rows 3 and 8; row 13 stays a sound item.
            if ((((position - getResources().getInteger(R.integer.native_ad_start)) % getResources().getInteger(R.integer.native_ad_interval) == 0) && (position - getResources().getInteger(R.integer.native_ad_start)) >= 0 &&
                    position < getResources().getInteger(R.integer.native_ad_start) + getResources().getInteger(R.integer.native_ad_interval) * nativeAds.size())) {
                return TYPE_AD;
            }

            return TYPE_ITEM;
        }

        @Override
        public int getCount() {

            return countItems();
        }

        public int countItems() {

            // With fewer sounds than native_ad_start, no ad row is reached, so the count is the
            // sounds alone.
            if (getResources().getStringArray(soundsArrayId).length < getResources().getInteger(R.integer.native_ad_start)) {

                return getResources().getStringArray(soundsArrayId).length;
            }

            // Example: 10 sounds, native_ad_start 3, interval 5 and 2 loaded ads give (10-3)/5 =
            // 1, which is less than 2, so the count is 10 + 1 + 1 = 12, with ad rows 3 and 8. With
            // 20 sounds the quotient 3 reaches the ad count, so the last branch adds all ads: 22.
            if ((getResources().getStringArray(soundsArrayId).length - getResources().getInteger(R.integer.native_ad_start)) /
                    getResources().getInteger(R.integer.native_ad_interval) < nativeAds.size()) {

                return getResources().getStringArray(soundsArrayId).length + ((getResources().getStringArray(soundsArrayId).length - getResources().getInteger(R.integer.native_ad_start)) /
                        getResources().getInteger(R.integer.native_ad_interval)) + 1;
            }

            return getResources().getStringArray(soundsArrayId).length + nativeAds.size();
        }

        /**
         * Deletes the stored file for this pack and redraws so the row's icon goes back to
         * download.
         */
        private void onDownloadConfirmed(String destFileName, DialogInterface dialog, int which) {

            downloadTracker.deleteDownload(packNumber, destFileName);

            listView.invalidateViews();
        }

        /**
         * A file already on disk brings up a delete confirmation. Otherwise the download starts
         * and this row swaps its icon for the spinner at once, without waiting for a redraw.
         */
        private void onDownloadClick(String destFileName, ImageView ivDownload, ProgressBar pbDownload, View v) {

            Log.d(logTag, "ivDownload onClick");

            if (downloadTracker.isDownloaded(packNumber, destFileName)) {

                new AlertDialog.Builder(PlayerActivity.this, R.style.DialogTheme)
                        .setTitle(getResources().getStringArray(R.array.pack_names_array)[packNumber])
                        .setMessage(R.string.delete_message)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> onDownloadConfirmed(destFileName, dialog, which))
                        .create().show();

            } else {

                // With a single pack, the app name is the book name passed to the download.
                String book = getString(R.string.app_name);
                if (getResources().getStringArray(R.array.pack_names_array).length > 1) {

                    // With several packs, the book name comes from the pack names at the same
                    // index as the pack.
                    book = getResources().getStringArray(R.array.pack_names_array)[packNumber];
                }

                downloadTracker.startDownload(packNumber, book, destFileName);
                ivDownload.setVisibility(View.GONE);
                pbDownload.setVisibility(View.VISIBLE);
            }
        }

        private void onFavoriteClick(int position, ImageView ivFavorite, View v) {

            // Keys have the form "pack" + pack + "s" + sound index, so pack 2 sound 7 is stored as
            // pack2s7. Removing always works; adding a sixth or later favorite is refused with a
            // message while ads are present and the provider is AdMob.
            if (favoriteSet.contains("pack" + packNumber + "s" + fromListPosition(position))) {

                favoriteSet.remove("pack" + packNumber + "s" + fromListPosition(position));
                ivFavorite.setBackgroundResource(R.drawable.button_favorite_outline_dark_selector);
                Toast.makeText(getApplicationContext(), getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT).show();

            } else if (favoriteSet.size() >= 5 && !adsRemoved() && getString(R.string.ads).equals(AdProviders.AD_MOB)) {

                showMessageDialog(PlayerActivity.this, getString(R.string.donate_to_favorites));

            } else {

                favoriteSet.add("pack" + packNumber + "s" + fromListPosition(position));
                ivFavorite.setBackgroundResource(R.drawable.button_favorite_dark_selector);
                Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
            }

            // The set is saved on every tap, including the refused case where it has not changed.
            prefs.edit().putStringSet("favorites", favoriteSet).apply();
        }

        private void onShareClick(String itemName, String sourceName, View v) {

            // The base text uses share_message; the branches below set it again per ads provider,
            // with YA_AD using a separate share message string, and any other provider keeps the
            // base text.
            String sharedText = itemName + ". " + sourceName + " \n\n" + getString(R.string.share_message) + getPackageName();

            if (getString(R.string.ads).equals(AdProviders.AD_MOB)) {

                sharedText = itemName + ". " + sourceName + " \n\n" + getString(R.string.share_message) + getPackageName();

            } else if (getString(R.string.ads).equals(AdProviders.YA_AD)) {

                sharedText = itemName + ". " + sourceName + " \n\n" + getString(R.string.share_message_rustore) + getPackageName();
            }

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, sharedText);
            share.setType("text/plain");
            Intent chooser = Intent.createChooser(share, getString(R.string.share_title));

            startActivity(chooser);
        }

        private void onReadClick(String contentUrl, View v) {

            // The text is withheld behind a message only when all four conditions hold: pack
            // number 40 or higher, ads not removed, playlist resource not quran, and provider
            // AdMob. Otherwise the web view replaces the list and loads the row's URL.
            if (packNumber >= 40 && !adsRemoved() && !getString(R.string.pref_key_current_playlist).equalsIgnoreCase("quran")
                    && getString(R.string.ads).equals(AdProviders.AD_MOB)) {

                showMessageDialog(PlayerActivity.this, getString(R.string.remove_ads_to_read));

            } else {

                textShown = true;
                listView.setVisibility(View.INVISIBLE);
                contentWebView.setVisibility(View.VISIBLE);
                contentWebView.loadUrl(contentUrl);
            }
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            int type = getItemViewType(position);
            switch (type) {
                case TYPE_AD:
                    view = buildAdView(position, view);
                    break;
                case TYPE_ITEM:

                    if (view == null) {

                        // The row is inflated only when no recycled view is passed in; a recycled
                        // row keeps its old state, so its images, background and listeners are set
                        // again below.
                        view = getLayoutInflater().inflate(R.layout.list_item_sound, null);
                    }

                    TextView tvSource = view.findViewById(R.id.tv_source);

                    String name = getResources().getStringArray(soundsArrayId)[fromListPosition(position)];

                    String contentUrl = buildContentUrl(packNumber, fromListPosition(position));

                    String source = getString(R.string.app_name);

                    // Only quran and bible set the source text: quran shows the whole name, bible
                    // the last dash-separated piece, so "A-B-C" gives "C". source stays the app
                    // name in every case and is appended when sharing.
                    switch (getString(R.string.pref_key_current_playlist)) {

                        case "quran":

                            source = getString(R.string.app_name);
                            tvSource.setText(name);
                            break;

                        case "bible":

                            String[] separated = name.split("-");
                            tvSource.setText(separated[separated.length - 1]);
                            break;
                    }

                    ImageView ivShare = view.findViewById(R.id.iv_share_item);
                    ImageView ivFavorite = view.findViewById(R.id.iv_favorite_item);
                    ImageView ivRead = view.findViewById(R.id.iv_read);
                    // The same enableFavoriteTextContent flag decides whether startRandomMode
                    // opens the text.
                    ivRead.setVisibility(getResources().getBoolean(R.bool.enableFavoriteTextContent) ? View.VISIBLE : View.GONE);

                    // The current sound's row gets the highlight background, which is why the
                    // click listener redraws the views after changing positionInList.
                    if (positionInList == fromListPosition(position)) {
                        view.setBackgroundResource(R.drawable.item_favorites_highlight);
                    } else {
                        view.setBackgroundResource(R.drawable.item_favorites_regular);
                    }

                    if (favoriteSet.contains("pack" + packNumber + "s" + fromListPosition(position))) {
                        ivFavorite.setBackgroundResource(R.drawable.button_favorite_dark_selector);
                    } else {
                        ivFavorite.setBackgroundResource(R.drawable.button_favorite_outline_dark_selector);
                    }

                    // Quran only we show Downloads button

                    if (getString(R.string.pref_key_current_playlist).equalsIgnoreCase("quran")) {

                        ImageView ivDownload = view.findViewById(R.id.iv_download_item);
                        ProgressBar pbDownload = view.findViewById(R.id.pb_download);

                        // The file name is built from the sound index shifted by
                        // pack_offset, so the row and its stored file must use the same
                        // gap.
                        String sSora = TimeFormatter.format(fromListPosition(position) + getResources().getInteger(R.integer.pack_offset));

                        String destFileName = sSora + ".mp3";

                        // A row shows the spinner while its file name is among the values of the
                        // pending downloads map; the tick receiver removes the entry on
                        // completion, which brings back the download or delete icon.
                        if (downloadTracker.downloads.containsValue(destFileName)) {
                            ivDownload.setVisibility(View.GONE);
                            pbDownload.setVisibility(View.VISIBLE);

                        } else {
                            ivDownload.setVisibility(View.VISIBLE);
                            pbDownload.setVisibility(View.GONE);

                            if (downloadTracker.isDownloaded(packNumber, destFileName)) {
                                ivDownload.setImageResource(R.drawable.button_delete_selector);
                            } else {
                                ivDownload.setImageResource(R.drawable.button_download_selector);
                            }
                        }

                        // The listener captures this row's file name and views, so a tap acts on
                        // the row as it was bound here.
                        ivDownload.setOnClickListener(v -> onDownloadClick(destFileName, ivDownload, pbDownload, v));
                    }

                    ivFavorite.setOnClickListener(v -> onFavoriteClick(position, ivFavorite, v));

                    // A lambda can capture only effectively final locals, and source may be
                    // reassigned in the switch, so a final copy is passed.
                    String finalSource = source;
                    ivShare.setOnClickListener(v -> onShareClick(name, finalSource, v));

                    ivRead.setOnClickListener(v -> onReadClick(contentUrl, v));
            }

            return view;
        }

        /**
         * Returns the ad layout unfilled when no ads are loaded; getItemViewType never returns an
         * ad row then, because the range below start + interval × 0 is empty.
         */
        public View buildAdView(final int position, View view) {

            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.ad_item, null);
            }

            if (nativeAds.size() > 0) {

                // precedingAdIndex turns the list position into the ad index used here.
                NativeAd nativeAd = nativeAds.get(precedingAdIndex(position));

                // Each asset view is registered with the NativeAdView before setNativeAd, which
                // ties the ad's click handling to those views.
                NativeAdView adView = view.findViewById(R.id.ad_view);

                // Set the icon view
                ImageView iconView = adView.findViewById(R.id.ad_icon);

                // A missing icon hides the image view instead of leaving a recycled ad's icon in
                // place.
                NativeAd.Image icon = nativeAd.getIcon();
                if (icon != null) {
                    iconView.setImageDrawable(icon.getDrawable());
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);
                }

                adView.setIconView(iconView);

                // Set the headline view.
                TextView headlineView = adView.findViewById(R.id.ad_headline);
                headlineView.setText(nativeAd.getHeadline());
                adView.setHeadlineView(headlineView);

                // Set body text view
                TextView bodyText = adView.findViewById(R.id.ad_body);
                bodyText.setText(nativeAd.getBody());
                adView.setBodyView(bodyText);

                // Set Ad call to action button
                TextView callToAction = adView.findViewById(R.id.ad_call_to_action);
                callToAction.setText(nativeAd.getCallToAction());
                adView.setCallToActionView(callToAction);

                // Attach native ad
                adView.setNativeAd(nativeAd);
            }

            return view;
        }
    }
}

/*
 * Robolectric tests for PlayerActivity working with SoundPlayerService: streamed or local playback
 * of a pack's tracks, the seek bar, offline and error handling, next and previous across packs,
 * the media notification, favorites, audio focus and noisy events, the text view, and the return
 * from the psalm of the day. Each test binds the service and records the shadow of each
 * MediaPlayer as it is created, so player always refers to the latest one. open builds the
 * activity for a pack through the PACK_SOUND_NUMBER_KEY extra and idles two seconds; play taps a
 * row and idles one second, enough for the shadow player to prepare and start. Tracks stream from
 * the URL below unless a file exists under the external music folder.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Streams are this base plus pack folder and track file, both one higher than their indexes:
     * pack 1, row 1 streams "2/2.mp3".
     */
    private static final String URL = "http://127.0.0.1:8080/audio/";
    private final Application app = RuntimeEnvironment.getApplication();
    private SoundPlayerService service;
    /**
     * Shadow of the MediaPlayer created most recently, replaced by the create listener on every
     * creation.
     */
    private ShadowMediaPlayer player;
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;

    @Before
    public void setUp() {
        service = TestHost.bindPlayerService();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    private void open(int pack) {
        Intent intent = new Intent(app, PlayerActivity.class).putExtra(AbstractActivity.PACK_SOUND_NUMBER_KEY, pack);
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        activity = controller.get();
        idle(Duration.ofSeconds(2));
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private View row(int position) {
        ListView list = activity.findViewById(R.id.lv_main);
        return list.getAdapter().getView(position, null, list);
    }

    /** Player calls in a wrong state act as on a device: an exception or an error event. */
    private void playersActAsOnADevice() {
        // Must run before open so that every player created from then on, including the first
        // tap's, gets the emulated behavior.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            player = shadow;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
    }

    private void play(int position) {
        ((ListView) activity.findViewById(R.id.lv_main)).performItemClick(row(position), position, position);
        // One second lets the shadow player prepare and start.
        idle(Duration.ofSeconds(1));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int background(int position) {
        return shadowOf(row(position).getBackground()).getCreatedFromResId();
    }

    private int playIcon() {
        return shadowOf(activity.findViewById(R.id.play_button).getBackground()).getCreatedFromResId();
    }

    private Set<String> favorites() {
        // Falls back to an empty set when no favorites are stored.
        return PreferenceManager.getDefaultSharedPreferences(app).getStringSet("favorites", new HashSet<>());
    }

    @Test
    public void tappingARowStreamsItAndTheSeekBarFollows() {
        TestHost.giveAdConsent();
        open(1);
        ListView list = activity.findViewById(R.id.lv_main);
        // Pack 1 shows three rows, and row titles begin with a space.
        assertEquals(3, list.getCount());
        assertEquals(" Chapter 2", ((TextView) row(1).findViewById(R.id.tv_source)).getText().toString());
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        View spinner = activity.findViewById(R.id.loading_progress);

        list.performItemClick(row(1), 1, 1);
        assertEquals(URL + "2/2.mp3", player.getSourceUri().toString());
        // Read before any idling: the spinner shows and the seek bar is hidden while the stream
        // prepares, and after one second they swap.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, seekBar.getVisibility());
        idle(Duration.ofSeconds(1));
        assertTrue(service.isPlaying());
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertEquals(R.drawable.item_favorites_highlight, background(1));
        assertEquals("01:00", text(R.id.duration_text));

        // The listener is called directly, as at the end of a drag. Progress 50 maps to 00:30 of
        // the 01:00 track, half of it, and 600 ms of idling updates the elapsed text without
        // crossing into the next second.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(Duration.ofMillis(600));
        assertEquals("00:30", text(R.id.elapsed_text));
        assertEquals(50, seekBar.getProgress());
    }

    @Test
    public void offlineOnlyTheDownloadedPackPlays() throws Exception {
        // Removing every network makes streaming row 1 fail with the "No internet" toast and no
        // playback.
        shadowOf(app.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        open(0);
        play(1);
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
        assertFalse(service.isPlaying());

        // An empty file at "1/1.mp3" makes row 0 of pack 0 playable offline, and the player is
        // given that file path.
        File track = new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "1/1.mp3");
        assertTrue(track.getParentFile().mkdirs() && track.createNewFile());
        play(0);
        assertEquals(track.getPath(), player.getSourceUri().toString());
        assertTrue(service.isPlaying());
    }

    @Test
    public void aStreamThatCannotBeSetLeavesNoPlayerAndTheNextTapPlays() {
        // setDataSource for "1/2.mp3" throws, so row 1 never plays, yet tapping row 0 afterwards
        // starts playback normally.
        ShadowMediaPlayer.addException(DataSource.toDataSource(URL + "1/2.mp3"), new IOException("unreachable"));
        playersActAsOnADevice();
        open(0);
        play(1);
        assertFalse(service.isPlaying());
        play(0);
        assertTrue(service.isPlaying());
    }

    @Test
    public void afterAPlaybackErrorPlayStartsANewPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(TestHost.TRACK_MS, 0);
            // Every track gets a server-died error 10 s in; after it playback stops, and pressing
            // play must start it again.
            info.scheduleErrorAtOffset(10000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
            return info;
        });
        playersActAsOnADevice();
        open(0);
        play(1);
        idle(Duration.ofSeconds(10));
        assertFalse(service.isPlaying());
        activity.findViewById(R.id.play_button).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(service.isPlaying());
    }

    @Test
    public void playPausesAndNextPreviousWrapAcrossPacks() {
        open(0);
        play(1);
        View playButton = activity.findViewById(R.id.play_button);
        playButton.performClick();
        assertFalse(service.isPlaying());
        playButton.performClick();
        assertTrue(service.isPlaying());

        // Called directly with no view. Row 1 is the last track of pack 0, so next moves into pack
        // 1 at "2/1.mp3" and the title becomes Exodus.
        activity.nextSound(null);
        idle(Duration.ofSeconds(1));
        assertEquals("Exodus", activity.getTitle().toString());
        assertEquals(URL + "2/1.mp3", player.getSourceUri().toString());
        assertTrue(service.isPlaying());

        // Three steps back: Exodus row 0, then Genesis row 1, then Genesis row 0, then a wrap to
        // the last pack's last track, "19/5.mp3" in Psalms.
        for (int i = 0; i < 3; i++) {
            activity.previousSound(null);
            idle(Duration.ofSeconds(1));
        }
        assertEquals("Psalms", activity.getTitle().toString());
        assertEquals(URL + "19/5.mp3", player.getSourceUri().toString());
    }

    @Test
    public void theNotificationsPauseReachesTheServiceAsAMediaButton() throws Exception {
        open(0);
        play(1);
        // Notification id 1; while playing, action 1 is Pause.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Pause", notification.actions[1].title.toString());
        // Cleared so that the next started service is the one sent by the action.
        shadowOf(app).clearStartedServices();
        // Sending the action's PendingIntent starts the service with ACTION_MEDIA_BUTTON and a
        // pause key event.
        notification.actions[1].actionIntent.send();
        idle(Duration.ofMillis(100));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(Intent.ACTION_MEDIA_BUTTON, start.getAction());
        assertEquals(SoundPlayerService.class.getName(), start.getComponent().getClassName());
        KeyEvent key = start.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, key.getKeyCode());
    }

    @Test
    public void theNotificationTitleFollowsPlaybackIntoTheNextPack() throws Exception {
        File music = app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // Both tracks exist locally, so after row 1 ends, playback moves into pack 1 from a file,
        // and the notification title follows to Exodus - Chapter 1.
        for (String path : new String[] {"1/2.mp3", "2/1.mp3"}) {
            File track = new File(music, path);
            assertTrue(track.getParentFile().mkdirs() && track.createNewFile());
        }
        open(0);
        play(1);
        idle(Duration.ofSeconds(60));
        assertEquals(new File(music, "2/1.mp3").getPath(), player.getSourceUri().toString());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Exodus - Chapter 1", notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void serviceEventsMoveTheHighlight() {
        open(0);
        play(1);
        // Sixty seconds lets row 1 end and playback move into pack 1; the activity follows with
        // the Exodus title and row 0 highlighted.
        idle(Duration.ofSeconds(60));
        assertEquals("Exodus", activity.getTitle().toString());
        assertEquals(R.drawable.item_favorites_highlight, background(0));
        assertEquals(URL + "2/1.mp3", player.getSourceUri().toString());

        // A stream takes a moment to prepare, so the skip's broadcast comes before the prepared one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TestHost.TRACK_MS, 100));
        // Calls the service's session callback directly, as a media controller would; skipping
        // back from Exodus row 0 returns to Genesis, and the highlight moves from row 0 to row 1.
        service.new MediaSessionCallback().onSkipToPrevious();
        idle(Duration.ofSeconds(1));
        assertEquals("Genesis", activity.getTitle().toString());
        assertEquals(R.drawable.item_favorites_highlight, background(1));
        assertEquals(R.drawable.item_favorites_regular, background(0));
    }

    @Test
    public void aFavoriteIsStoredAndRemoved() {
        open(0);
        View favorite = row(1).findViewById(R.id.iv_favorite_item);
        favorite.performClick();
        // Favorites are stored as "pack<pack>s<row>" with zero-based numbers; a second click
        // removes the entry.
        assertEquals(Set.of("pack0s1"), favorites());
        favorite.performClick();
        assertTrue(favorites().isEmpty());
    }

    @Test
    public void aSixthFavoriteNeedsPremium() {
        Set<String> five = Set.of("pack1s0", "pack2s0", "pack3s0", "pack4s0", "pack5s0");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("favorites", five).commit();
        open(0);
        // With five stored, adding a sixth shows the premium dialog and leaves the stored set
        // unchanged.
        row(0).findViewById(R.id.iv_favorite_item).performClick();
        assertEquals(app.getString(R.string.donate_to_favorites),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(five, favorites());
    }

    @Test
    public void focusLossAndHeadphonesUnpluggedPause() {
        open(0);
        play(1);
        // The focus listener is called directly with a permanent loss; playback pauses and the
        // button shows the play icon.
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.button_play_selector, playIcon());

        activity.findViewById(R.id.play_button).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(service.isPlaying());
        // The noisy broadcast pauses as well; the short idle lets the receiver run.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(Duration.ofMillis(100));
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.button_play_selector, playIcon());
    }

    @Test
    public void rowsShareAndOpenTheTextAndBackClosesIt() {
        open(1);
        row(1).findViewById(R.id.iv_share_item).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing starts a chooser wrapping an ACTION_SEND whose text is the row title, a fixed
        // phrase, the share message and the package name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Exodus - Chapter 2. Audio Bible \n\n" + app.getString(R.string.share_message) + app.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));

        WebView web = activity.findViewById(R.id.content_web_view);
        View list = activity.findViewById(R.id.lv_main);
        // Reading pack 1 row 1 loads pack2/t2.html; the list becomes INVISIBLE rather than GONE
        // while the text shows, and back restores it.
        row(1).findViewById(R.id.iv_read).performClick();
        assertEquals("file:///android_asset/bible/pack2/t2.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(activity.isFinishing());

        // Here showText loads t1.html and shows the text; a second call closes it and shows the
        // list again.
        activity.showText(null);
        assertEquals("file:///android_asset/bible/pack2/t1.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        activity.showText(null);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void backFromThePsalmRestoresThePlayersPackAndPosition() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        open(1);
        play(1);
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_psalm_of_the_day, 0);
        // Opening the psalm item saves pack 1 and position 1 before leaving.
        assertEquals(1, prefs.getInt(AbstractActivity.LAST_PACK_KEY, -1));
        assertEquals(1, prefs.getInt(AbstractActivity.LAST_POSITION_KEY, -1));
        Intent psalmIntent = shadowOf(activity).getNextStartedActivity();
        // Pausing as if the psalm screen covered the player; playing from the psalm screen
        // switches the shared service to Psalms, and the paused activity's title follows.
        controller.pause();
        PsalmOfTheDayActivity psalm = Robolectric.buildActivity(PsalmOfTheDayActivity.class, psalmIntent).setup().get();
        psalm.findViewById(R.id.playButtonTod).performClick();
        idle(Duration.ofSeconds(1));
        assertEquals("Psalms", activity.getTitle().toString());

        // Resuming restores Exodus with row 1 highlighted, and BACK_FROM_PSALMS_KEY is stored as
        // false, since the read's default is true.
        controller.resume();
        assertEquals("Exodus", activity.getTitle().toString());
        assertEquals(R.drawable.item_favorites_highlight, background(1));
        assertFalse(prefs.getBoolean(AbstractActivity.BACK_FROM_PSALMS_KEY, true));
    }
}

/*
 * Plays audio tracks through one MediaPlayer for in-process clients bound through LocalBinder, and
 * for media buttons and notification actions routed to MediaSessionCallback. In pack mode,
 * trackIndex and categoryIndex index string-array resources of titles and wrap across packs. In
 * playlist mode, each entry of sounds holds two digit runs: a pack index, then a track index. A
 * player's source is tried in order: bundled assets, a downloaded file under the app's external
 * music folder, then an online stream. The init paths only build a player when mediaPlayer is
 * null, so a track change must release the current player first, as the skip and completion paths
 * do. buildNotification reads the shared indexes and mode to title both the foreground
 * notification and the session metadata.
 */
package com.garvevik.audiosoundsprojects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.Toast;

import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import resources.StringIds;
import resources.ArrayIds;
import resources.BoolIds;
import resources.DrawableIds;
import resources.IntegerResources;
import util.TimeFormatter;

public class SoundPlayerService extends MediaBrowserServiceCompat implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Returned from onBind, so bound clients can reach this service instance and call its public
     * methods directly.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Null between tracks and after a stop or an error. prepared says whether start, seek,
     * position and duration calls may be made on it.
     */
    private MediaPlayer mediaPlayer;
    private MediaSessionCompat mediaSession;
    // sound related
    private int arrayResId = 0, trackIndex = 0, categoryIndex = 0;
    /**
     * Position within sounds while in playlist mode. playPlaylist stores it only after wrapping it
     * into range.
     */
    private int playlistIndex;
    /**
     * Playlist entries. Each must contain at least two runs of digits, because playPlaylist and
     * buildNotification both parse the first two as pack and track.
     */
    private String[] sounds;
    private boolean prepared = false;
    /**
     * Chooses which indexes the session callbacks and notification use. playPlaylist sets it and
     * startPlayback clears it.
     */
    private boolean playlistMode = false;
    /**
     * Activity opened when the notification is tapped. playTrack resets it, playTrackWithActivity
     * overrides it, and buildNotification switches it to FavoritesActivity in playlist mode.
     */
    private Class activityClass = PlayerActivity.class;
    /**
     * Created lazily by the first seekTo call.
     */
    private Handler handler;
    /**
     * Built once in onCreate and reused by every notification. buildNotification assumes they are
     * already set.
     */
    private androidx.core.app.NotificationCompat.Action playAction;
    private androidx.core.app.NotificationCompat.Action pauseAction;
    private androidx.core.app.NotificationCompat.Action stopAction;
    private androidx.core.app.NotificationCompat.Action nextAction;
    private androidx.core.app.NotificationCompat.Action previousAction;
    private static String logTag = "ZDNPLX_MEDIA";

    // MediaSessionCallback() has methods that handle callbacks from a media controller
    public class MediaSessionCallback extends MediaSessionCompat.Callback {
        /**
         * Resumes the last mode used. While a player still exists, playPlaylist and startPlayback
         * skip building a new one and only restart it if it is prepared. Because of that, a paused
         * track continues from its position rather than reloading.
         */
        @Override
        public void onPlay() {
            Log.d(logTag, "MediaSessionCallback onPlay");
            if (playlistMode) {
                playPlaylist(playlistIndex, sounds);
                // Broadcast after playing, so listeners receive playlistIndex as already wrapped
                // by playPlaylist.
                sendFavoriteBroadcast(playlistIndex, sounds);
            } else {
                playTrack(trackIndex, categoryIndex, true);
                sendWallpaperBroadcast(trackIndex, categoryIndex);
            }
        }

        /**
         * Releases the player entirely. The broadcast repeats the unchanged position so listening
         * screens can refresh.
         */
        @Override
        public void onStop() {
            Log.d(logTag, "MediaSessionCallback onStop");
            stopPlayback();
            sendWallpaperBroadcast(trackIndex, categoryIndex);
        }

        @Override
        public void onSkipToPrevious() {
            Log.d(logTag, "MediaSessionCallback onSkipToPrevious");
            // Stopping first nulls the player. Without it, playPlaylist or startPlayback would
            // keep the old player and replay the same track.
            stopPlayback();
            if (playlistMode) {
                playPlaylist(playlistIndex - 1, sounds);
                sendFavoriteBroadcast(playlistIndex, sounds);
            } else {
                // For example, trackIndex 0 becomes -1, and startPlayback turns that into the last
                // track of the previous pack.
                playTrack(trackIndex - 1, categoryIndex, true);
                sendWallpaperBroadcast(trackIndex, categoryIndex);
            }
        }

        @Override
        public void onSkipToNext() {
            Log.d(logTag, "MediaSessionCallback onSkipToNext");
            // Same release-before-switch order as onSkipToPrevious.
            stopPlayback();
            if (playlistMode) {
                playPlaylist(playlistIndex + 1, sounds);
                sendFavoriteBroadcast(playlistIndex, sounds);
            } else {
                // For example, with 10 titles in the pack, index 9 becomes 10, which startPlayback
                // moves to track 0 of the next pack.
                playTrack(trackIndex + 1, categoryIndex, true);
                sendWallpaperBroadcast(trackIndex, categoryIndex);
            }
        }

        @Override
        public void onPause() {
            // Keeps the player, so a later onPlay resumes from the same position.
            Log.d(logTag, "MediaSessionCallback onPause");
            pausePlayback();
            sendWallpaperBroadcast(trackIndex, categoryIndex);
        }

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Service lifecyle
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public class LocalBinder extends Binder {
        /**
         * Returns the enclosing service. This only works for clients in the same process.
         */
        public SoundPlayerService getService() {
            return SoundPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The channel must exist before any notification is posted. The actions are built here because
     * every buildNotification call dereferences them. The initial paused state already lists all
     * five actions, so controllers show their buttons before anything plays.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(logTag, "onCreate");
        createNotificationChannel();

        // Create a MediaSessionCompat
        mediaSession = new MediaSessionCompat(this, "MusicService");
        // Enable callbacks from MediaButtons and TransportControls
        mediaSession.setCallback(new MediaSessionCallback());

        // Lets the session receive hardware media buttons and transport-control commands.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);

        // Set the session's token, so that client activities can communicate with it.
        setSessionToken(mediaSession.getSessionToken());

        // Each PendingIntent carries a media-button key for its action. onStartCommand hands such
        // intents to MediaButtonReceiver.handleIntent, which dispatches them to
        // MediaSessionCallback.
        playAction = new androidx.core.app.NotificationCompat.Action(DrawableIds.ic_play_arrow_24dp, "Play",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY));
        pauseAction = new androidx.core.app.NotificationCompat.Action(DrawableIds.ic_pause_24dp, "Pause",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE));
        stopAction = new androidx.core.app.NotificationCompat.Action(DrawableIds.ic_stop_black_24dp, "Stop",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
        nextAction = new androidx.core.app.NotificationCompat.Action(DrawableIds.ic_skip_next_24dp, "Next",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        previousAction = new androidx.core.app.NotificationCompat.Action(DrawableIds.ic_skip_previous_24dp, "Previous",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));

        // set Initial playback state
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PAUSED, 0L, 1);
        // Same action set as updatePlaybackState, so the buttons offered never change with state.
        stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        mediaSession.setPlaybackState(stateBuilder.build());
        Log.d(logTag, "onCreate: MusicService creating MediaSession, and MediaNotificationManager");
    }

    @Override
    public void onDestroy() {
        // Release clears the flag and the field so no later call touches a released player.
        if (mediaPlayer != null) {
            prepared = false;
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaSession.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "onStartCommand");
        // Looks up the title array for the current categoryIndex so the foreground notification
        // shows a real title. In quran mode the first array is always used, matching
        // getSoundsArrayResId.
        arrayResId = getResources().getIdentifier("sounds_array" + (categoryIndex + 1), "array", getPackageName());
        if (getString(StringIds.app_type).equalsIgnoreCase("quran")) {
            arrayResId = getResources().getIdentifier("sounds_array1", "array", getPackageName());
        }
        // Notification id 1 is shared by every startForeground and notify call, so each update
        // replaces the same notification. The three-argument form declaring media playback exists
        // from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(1, buildNotification());
        }

        // Determines if the issued MediaButtonEvent should be sent to our MediaSessionCompat.Callback.
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        // Called every time a client starts the service with a startService(Intent) call
        return START_STICKY;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Android MediaPlayer events
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(logTag, "MediaPlayer onError what=" + what + " extra=" + extra);
        // Resetting the player and returning true marks the error as handled, so MediaPlayer does
        // not also call the completion listener. The dead player is released, so the next play
        // builds a new one.
        mp.reset();
        // With the field nulled, isPlaying returns false and getCurrentPosition returns -1 until a
        // new track starts.
        prepared = false;
        mp.release();
        mediaPlayer = null;
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The online path relies on this callback to start playback. The asset and file paths
        // register the listener only after their synchronous prepare has returned, and they start
        // the player through startPlayback or playPlaylist.
        Log.d(logTag, "MediaPlayer onPrepared");
        prepared = true;
        // The guard avoids restarting a player that is already running. After start, both
        // positions are broadcast and the notification is rebuilt, so isPlaying now selects the
        // pause action.
        if (!mp.isPlaying()) {
            mp.start();
            sendWallpaperBroadcast(trackIndex, categoryIndex);
            sendFavoriteBroadcast(playlistIndex, sounds);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1, buildNotification());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Notification channel
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void createNotificationChannel() {
        // The channel id CHANNEL_1 must match the one passed to the builder in buildNotification.
        // Low importance posts the playback notification without sound.
        CharSequence name = getResources().getString(StringIds.app_name) + " Notification Chanel";
        String description = "Chanel for Playback notifications";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel("CHANNEL_1", name, importance);
        channel.setDescription(description);
        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
        Log.d(logTag, "createNotificationChannel");
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Utils
    ////////////////////////////////////////////////////////////////////////////////////////////////
    int getSoundsArrayResId(int categoryIndex) {
        // Resolves "sounds_array" plus categoryIndex + 1; for example, category 2 gives
        // "sounds_array3". In quran mode it always uses sounds_array1. getIdentifier returns 0 for
        // a missing name, and getStringArray(0) throws Resources.NotFoundException, so every
        // category index passed in needs a matching array.
        Resources res = getResources();
        int resId = res.getIdentifier("sounds_array" + (categoryIndex + 1), "array", getPackageName());
        if (getString(StringIds.app_type).equalsIgnoreCase("quran")) {
            resId = res.getIdentifier("sounds_array1", "array", getPackageName());
        }
        return resId;
    }

    private void startPlayback(int trackIndex, int categoryIndex, boolean isAutoPlay) {
        // Wrapping moves one step only. Any index at or past the pack's length becomes track 0 of
        // the next pack. For example, a 5-title pack 0 with trackIndex 5 gives pack 1, track 0,
        // and pack_names with 2 entries wraps pack 1 back to 0.
        playlistMode = false;
        // arrays loop cross paks
        arrayResId = getSoundsArrayResId(categoryIndex);
        if (trackIndex >= getResources().getStringArray(arrayResId).length) {
            categoryIndex++;
            if (categoryIndex >= getResources().getStringArray(ArrayIds.pack_names).length) {
                categoryIndex = 0;
            }
            arrayResId = getSoundsArrayResId(categoryIndex);
            trackIndex = 0;
        }

        // Going before track 0 moves to the last track of the previous pack, wrapping from pack 0
        // to the last pack; as above, arrayResId is looked up again because the pack changed.
        if (trackIndex < 0) {
            categoryIndex--;
            if (categoryIndex < 0) {
                categoryIndex = getResources().getStringArray(ArrayIds.pack_names).length - 1;
            }
            arrayResId = getSoundsArrayResId(categoryIndex);
            trackIndex = getResources().getStringArray(arrayResId).length - 1;
        }

        // The fields are stored before init because buildNotification reads them. The completion
        // listener instead captures the parameters it was built with.
        this.trackIndex = trackIndex;
        this.categoryIndex = categoryIndex;
        initMediaPlayer(trackIndex, categoryIndex, isAutoPlay);

        // The player stays null when no network is available or the online source fails, and then
        // the service is not put in the foreground.
        if (mediaPlayer != null) {
            // prepared is already true for a reused prepared player and after the synchronous
            // asset or file paths. An online stream is still preparing and starts in onPrepared.
            if (prepared) mediaPlayer.start();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(1, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(1, buildNotification());
            }
        }
    }

    private void initMediaPlayer(final int trackIndex, final int categoryIndex, final boolean isAutoPlay) {

        // The download folder is named 1 + categoryIndex + pack_one_id; for example, category 1
        // with pack_one_id 10 gives "12". In quran mode the target is a single file named "pack",
        // then categoryIndex + 1, then the "s" name built from the chapter number.
        final File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        File folderDownloaded = null;
        if (externalFilesDir != null) {
            folderDownloaded = new File(externalFilesDir, "" + (1 + categoryIndex + getResources().getInteger(IntegerResources.pack_one_id)));
            if (getString(StringIds.app_type).equalsIgnoreCase("quran")) {
                int chapterNumber = getResources().getInteger(IntegerResources.pack_one_id) + trackIndex;
                String one = "s" + TimeFormatter.format(chapterNumber) + ".mp3";
                folderDownloaded = new File(externalFilesDir, "pack" + (categoryIndex + 1) + one);
            }
        }
        // The session is activated before any player exists, so it receives media buttons even
        // when no source can be opened. An existing player is left untouched and reused.
        mediaSession.setActive(true);
        if (mediaPlayer == null) {
            if (getResources().getBoolean(BoolIds.is_mp3_in_assets)) {
                Log.d(logTag, "initMediaPlayer assets");
                initAssetsPlayer(trackIndex, categoryIndex);
            } else
                if (folderDownloaded != null && folderDownloaded.exists()) {
                    Log.d(logTag, "initMediaPlayer initFolderOrFile");
                    initFilePlayer(trackIndex, categoryIndex, folderDownloaded);
                } else {
                    Log.d(logTag, "initMediaPlayer initOnline");
                    if (isNetworkAvailable()) {
                        initOnlinePlayer(trackIndex, categoryIndex);
                    } else {
                        Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_SHORT).show();
                    }
                }

            // Every init path except a missing network or a stream source that cannot be set
            // leaves a player here, so the wake lock, error listener and completion listener are
            // set in one place.
            if (mediaPlayer != null) {
                mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                mediaPlayer.setOnErrorListener(this);
                // set CompletionListener
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    // Only runs with autoplay on. The next index is broadcast first, and
                    // sendWallpaperBroadcast wraps it. The player is then released and nulled so
                    // playTrack builds a fresh one, and playTrack wraps the index again the same
                    // way.
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.d(logTag, "onCompletion");
                        if (isAutoPlay) {
                            sendWallpaperBroadcast(trackIndex + 1, categoryIndex);
                            mediaPlayer.stop();
                            prepared = false;
                            mediaPlayer.release();
                            mediaPlayer = null;
                            playTrack(trackIndex + 1, categoryIndex, isAutoPlay);
                        }
                    }
                });
            }
        }
    }

    /**
     * The asset path is audio/<1 + categoryIndex + pack_one_id>/<trackIndex + 1>.mp3, so track 0
     * is "1.mp3". The offset and length select the file inside the package. The descriptor may be
     * closed once setDataSource returns. prepare blocks the calling thread until the player is
     * ready.
     */
    private void initAssetsPlayer(int trackIndex, final int categoryIndex) {
        AssetFileDescriptor afd;
        try {
            afd = createPackageContext(this.getPackageName(), 0).getAssets()
                    .openFd("audio/" + (1 + categoryIndex + getResources().getInteger(IntegerResources.pack_one_id)) + "/" + (trackIndex + 1) + ".mp3");

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            prepared = true;
            mediaPlayer.setOnPreparedListener(this);
        } catch (IOException | PackageManager.NameNotFoundException e) {
            Log.d(logTag, "initObb mMediaPlayer.setDataSource " + e.getMessage());
            // A missing asset or package context falls back to streaming the same track; a player
            // already created for the asset is released first.
            if (mediaPlayer != null) mediaPlayer.release();
            initOnlinePlayer(trackIndex, categoryIndex);
        }
    }

    /**
     * Opens "<trackIndex + 1><file_ext>" inside the download folder; for example, track 2 with
     * ".mp3" gives "3.mp3". In quran mode folderOrFile is already the audio file, so its own path
     * is used.
     */
    private void initFilePlayer(final int trackIndex, final int categoryIndex, final File folderOrFile) {
        File zipFile;
        mediaPlayer = new MediaPlayer();
        try {
            zipFile = new File(folderOrFile, trackIndex + 1 + getString(StringIds.file_ext));

            Uri uriLink = Uri.parse(zipFile.toString());
            //patch to quran
            if (getString(StringIds.app_type).equalsIgnoreCase("quran")) {
                uriLink = Uri.parse(folderOrFile.toString());
            }
            mediaPlayer.setDataSource(getApplicationContext(), uriLink);
            mediaPlayer.prepare();
            prepared = true;
            mediaPlayer.setOnPreparedListener(this);
        } catch (IOException e) {
            // The failed player is released and replaced by a stream of the same track.
            Log.d(logTag, "initZip mMediaPlayer.setDataSource " + e.getMessage());
            mediaPlayer.release();
            initOnlinePlayer(trackIndex, categoryIndex);
        }
    }

    /**
     * bookId is the pack index. Only the quran and bible app types build a link. prepareAsync
     * returns at once, prepared stays false, and onPrepared later starts playback.
     */
    private void initOnlinePlayer(final int trackIndex, final int bookId) {
        Log.d(logTag, "initOnline");
        String onlineLink = "";
        switch (getString(StringIds.app_type)) {
            case "quran":
                onlineLink = buildQuranUrl(trackIndex, bookId);
                break;
            case "bible":
                onlineLink = buildBibleUrl(trackIndex, bookId);
                break;
        }
        Log.d(logTag, "onlineLink = " + onlineLink);
        Uri uriLink = Uri.parse(onlineLink);
        Log.d(logTag, "uriLink = " + uriLink
                + " getEncodedPath=" + uriLink.getEncodedPath()
                + " getAuthority=" + uriLink.getAuthority()
                + " path=" + uriLink.getPath()
        );
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(getApplicationContext(), uriLink);
        } catch (IOException e) {
            Log.d(logTag, "initMediaPlayer mMediaPlayer.setDataSource" + e.getMessage());
            // A source that cannot be set leaves no player, as a missing network does.
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.prepareAsync(); // prepare async to not block main thread
        new utils.ProgressAsyncTask(this).execute();
    }

    private String buildBibleUrl(int trackIndex, int catId) {
        // For example, catId 0, trackIndex 4 and pack_one_id 0 give online_url/1/5 plus file_ext.
        // This uses the same numbering as the asset folders and download folders.
        return getString(StringIds.online_url) + "/"
                + (1 + catId + getResources().getInteger(IntegerResources.pack_one_id)) + "/"
                + (trackIndex + 1) + getString(StringIds.file_ext);
    }

    private String buildQuranUrl(int trackIndex, int bookId) {
        // The chapter number is trackIndex plus pack_one_id, without the +1 the other sources add.
        // With several packs, the base URL comes from the urls array at bookId, so urls needs one
        // entry per pack.
        int chapterNumber = trackIndex + getResources().getInteger(IntegerResources.pack_one_id);

        String[] packNames = getResources().getStringArray(ArrayIds.pack_names);
        String url = getString(StringIds.online_url);
        // one url per pack when there are several packs
        if (packNames.length > 1) url = getResources().getStringArray(ArrayIds.urls)[bookId];

        return url + TimeFormatter.format(chapterNumber)
                + getString(StringIds.file_ext);
    }

    /**
     * True only when there is an active network whose capabilities include Wi-Fi, cellular,
     * Ethernet or Bluetooth transport.
     */
    private Boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        // In case we have no connection we stop here
        if (network == null) return Boolean.FALSE;

        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        return (networkCapabilities != null && (
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        ));
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Notification
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private Notification buildNotification() {
        // Each call also replaces the session metadata, so building a notification updates what
        // media controllers display too. A tap opens activityClass through an immutable
        // PendingIntent.
        if (playlistMode) activityClass = FavoritesActivity.class;

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), activityClass), PendingIntent.FLAG_IMMUTABLE);

        // Build notification using the helper builder class
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(getSessionToken())
                .setShowActionsInCompactView(0, 1, 2)   // here 3-actions
                .setShowCancelButton(true)
                .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
        // Create the notification
        int rId = StringIds.app_name;
        String title = getString(rId);
        // In pack mode the title is the current title from arrayResId when trackIndex is in range,
        // otherwise the app name.
        if (arrayResId != 0) {
            if (trackIndex >= 0 && trackIndex < getResources().getStringArray(arrayResId).length) {
                title = getResources().getStringArray(arrayResId)[trackIndex];
            }
        }

        // In pack mode tmp stays {"0","0"}, and the parsed ids are only used for titles in
        // playlist mode.
        String[] tmp = {"0", "0"};
        if (playlistMode) {
            String regEx = "\\D+";
            // Non-digit runs become spaces before splitting. For example, "fav_2_7" becomes "2 7",
            // which gives catId 2 and trackId 7, and the title is read from sounds_array3 at index
            // 7.
            tmp = sounds[playlistIndex].replaceAll(regEx, " ").trim().split(" ");
        }

        int catId = Integer.valueOf(tmp[0]), trackId = Integer.valueOf(tmp[1]);
        String packIdName = "sounds_array" + (catId + 1);
        int arr = getResources().getIdentifier(packIdName, "array", getPackageName());
        if (getString(StringIds.app_type).equalsIgnoreCase("quran")) {
            arr = getResources().getIdentifier("sounds_array1", "array", getPackageName());
        }

        mediaSession.setMetadata(
                new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE
                                , playlistMode ? getResources().getStringArray(arr)[trackId] : title
                        )
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getString(rId))
                        .build()
        );

        String smallNotifyStr = "";
        if (playlistMode) {
            smallNotifyStr = getString(StringIds.title_favorites);
            title = getResources().getStringArray(arr)[trackId];
        }

        // Compact view indexes 0, 1 and 2 are previous, play or pause, and next, following the
        // addAction order. The play or pause choice is fixed at build time, so callers rebuild the
        // notification after each state change.
        return new androidx.core.app.NotificationCompat.Builder(getApplicationContext(), "CHANNEL_1")
                .setStyle(style)
                .setContentTitle(title)
                .setContentText(smallNotifyStr)
                .setSmallIcon(DrawableIds.ic_stat_name)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP))
                .setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(previousAction)
                .addAction(isPlaying() ? pauseAction : playAction)
                .addAction(nextAction)
                .addAction(stopAction)
                .build();
    }

    /**
     * Reports the position as 0 at speed 1 and keeps the full action set from onCreate.
     */
    private void updatePlaybackState(int state) {

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
        .setState(state, 0L, 1);
        stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        mediaSession.setPlaybackState(stateBuilder.build());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // SIMPLE PUBLIC METHODS
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Returns milliseconds, or -1 when there is no player or it is not yet prepared.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return -1;
    }

    /**
     * Returns the prepared track's length in milliseconds, or 0 while there is no prepared player,
     * for example while a stream is still preparing.
     */
    public int getDuration(final int trackIndex, final int categoryIndex, final boolean isAutoPlay, final boolean sendWall) {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * The prepared check makes a stream that is still preparing asynchronously report false.
     */
    public boolean isPlaying() {
        if (mediaPlayer == null) {
            Log.d("ZDNPLX_FAV", "playButtonListener mMediaPlayer = null ");
            return false;
        }
        if (!prepared) {
            Log.d("ZDNPLX_FAV", "playButtonListener isMediaPlayerReady = false ");
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    /**
     * The notification is rebuilt even when nothing was playing, so it shows the play action. The
     * player is kept so play resumes from the same spot.
     */
    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            Log.d(logTag, "Pause MediaPlayer");
            mediaPlayer.pause();
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, buildNotification());
    }

    public void pauseAndStopForeground() {
        // The player stays paused while the notification is removed and the service leaves the
        // foreground.
        pausePlayback();
        stopForeground(true);
    }

    public void stopPlayback() {
        // The full release means the next play builds a new player from the start of the track.
        if (mediaPlayer != null) {
            Log.d(logTag, "Stop MediaPlayer");
            mediaPlayer.stop();
            prepared = false;
            mediaPlayer.release();
            mediaPlayer = null;
            updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
        }
        stopForeground(true);
    }

    public void seekTo(int position) {
        // Seeks run on the main looper. The player is checked when the task runs, because it may
        // have been released after the post.
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && prepared) {
                    mediaPlayer.seekTo(position);
                }
            }
        });
    }

    public void playTrack(int trackIndex, int categoryIndex, boolean isAutoPlay) {
        // The playing state is reported as soon as startPlayback returns, including while an
        // online stream is still preparing.
        activityClass = PlayerActivity.class;
        startPlayback(trackIndex, categoryIndex, isAutoPlay);
        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
    }

    public void playTrackWithActivity(int trackIndex, int categoryIndex, boolean isAutoPlay, Class ActivityClass) {
        // Same as playTrack but with a chosen activity to open from the notification. The session
        // state is left as it was.
        activityClass = ActivityClass;
        startPlayback(trackIndex, categoryIndex, isAutoPlay);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Favorites
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void playPlaylist(int trackIndex, String[] sounds) {
        // Wrapping maps an index equal to the length to 0 and -1 to the last entry; with 3
        // entries, 3 gives 0 and -1 gives 2. The index and array are stored before parsing so
        // buildNotification and the callbacks see them.
        playlistMode = true;
        if (trackIndex >= sounds.length) trackIndex = 0;
        if (trackIndex < 0) trackIndex = sounds.length - 1;
        playlistIndex = trackIndex;
        this.sounds = sounds;
        if (sounds.length > 0) {
            String regEx = "\\D+";
            String[] tmp = sounds[trackIndex].replaceAll(regEx, " ").trim().split(" ");
            int catId = Integer.valueOf(tmp[0]), trackId = Integer.valueOf(tmp[1]);
            final File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            File folderDownloaded = null;
            if (externalFilesDir != null) {
                // Same download layout as initMediaPlayer, using the ids parsed from the entry.
                folderDownloaded = new File(externalFilesDir, "" + (1 + catId + getResources().getInteger(IntegerResources.pack_one_id)));
                if (getString(StringIds.app_type).equalsIgnoreCase("quran")) {
                    int chapterNumber = getResources().getInteger(IntegerResources.pack_one_id) + trackId;
                    String one = "s" + TimeFormatter.format(chapterNumber) + ".mp3";
                    folderDownloaded = new File(externalFilesDir, "pack" + (catId + 1) + one);
                    Log.d(logTag, "+++++++ folderDownloaded: " + folderDownloaded);
                }
            }
            // An existing player is reused, so a paused playlist entry resumes where it stopped.
            if (mediaPlayer == null) {

                if (getResources().getBoolean(BoolIds.is_mp3_in_assets)) {
                    Log.d(logTag, "initMediaPlayer assets");
                    initAssetsPlayer(trackId, catId);

                } else
                    if (folderDownloaded != null && folderDownloaded.exists()) {
                        initFilePlayer(trackId, catId, folderDownloaded);
                    } else {
                        initOnlinePlayer(trackId, catId);
                    }

                if (mediaPlayer != null) {
                    mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                    mediaPlayer.setOnErrorListener(this);
                    // Completion always advances through the playlist, whatever the track's
                    // autoplay setting.
                    mediaPlayer.setOnCompletionListener(mp -> onPlaylistCompletion(sounds, mp));
                }
            }

            if (mediaPlayer != null)
            {
                // Online streams start in onPrepared instead.
                if (prepared) mediaPlayer.start();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(1, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                } else {
                    startForeground(1, buildNotification());
                }
            }

        } else {
            Toast.makeText(getApplicationContext(), getString(StringIds.favorites_empty), Toast.LENGTH_SHORT).show();
        }


    }

    private void onPlaylistCompletion(String[] sounds, MediaPlayer mp) {
        // The next index is broadcast first and wrapped to 0 past the end. The player is then
        // released so playPlaylist builds a new one. For example, with 3 entries the last entry,
        // index 2, advances to 3 and wraps to 0.
        sendFavoriteBroadcast(playlistIndex + 1, sounds);
        mediaPlayer.stop();
        prepared = false;
        mediaPlayer.release();
        mediaPlayer = null;
        playPlaylist(playlistIndex + 1, sounds);
    }

    private void sendFavoriteBroadcast(int trackIndex, String[] sounds) {
        // Only wraps upward. In pack mode, onPrepared calls this with a null array, and the index
        // is sent unchanged.
        if (sounds != null && trackIndex >= sounds.length) trackIndex = 0;

        Intent broadcastIntent = new Intent("com.garvevik.audiosoundsprojects.FAVORITE_UPDATE_EVENT");
        broadcastIntent.putExtra(FavoritesActivity.FAVORITE_POSITION_KEY, trackIndex);
        // Listeners receive the position under FAVORITE_POSITION_KEY.
        sendOrderedBroadcast(broadcastIntent, null);
    }

    private void sendWallpaperBroadcast(int trackIndex, int categoryIndex) {
        // This also overwrites arrayResId with the array for the given category, which changes the
        // title used by later notifications.
        arrayResId = getSoundsArrayResId(categoryIndex);
        // Only wraps upward, like startPlayback. For example, index 8 in an 8-title pack is sent
        // as the next pack's track 0.
        if (trackIndex >= getResources().getStringArray(arrayResId).length) {
            categoryIndex++;
            if (categoryIndex >= getResources().getStringArray(ArrayIds.pack_names).length) {
                categoryIndex = 0;
            }
            trackIndex = 0;
        }
        Intent broadcastIntent = new Intent("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT");
        broadcastIntent.putExtra(AbstractActivity.WALLPAPER_POSITION_KEY, trackIndex);
        broadcastIntent.putExtra(AbstractActivity.WALLPAPER_PACK_KEY, categoryIndex);
        sendOrderedBroadcast(broadcastIntent, null);

    }

    @Override
    public BrowserRoot onGetRoot(String s, int i, Bundle bundle) {
        // Every client is given the same root.
        return new MediaBrowserServiceCompat.BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(String s, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Browsing always returns an empty list; playback is driven through the session instead.
        result.sendResult(new ArrayList<>());
    }
}

package com.garvevik.audiosoundsprojects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the host's part under Robolectric: hands bindService the real service's binder and stands
 * in for the audio device (every source is a 60 s track, prepared at once).
 */
final class TestHost {
    /**
     * 60000 ms = 60 s, the duration reported for every media source.
     */
    static final int TRACK_MS = 60000;

    private TestHost() {
    }

    static SoundPlayerService bindPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        SoundPlayerService service = Robolectric.buildService(SoundPlayerService.class).create().get();
        // Without this, the activity's bindService connects to nothing; with it, the activity and
        // the test share this one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundPlayerService.class),
                service.onBind(new Intent(app, SoundPlayerService.class)));
        // Every data source reports TRACK_MS as its duration and a 0 ms preparation delay, so
        // prepare completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        return service;
    }

    /** Stores the user's ad consent, as a consent form would; without it no ad is requested. */
    static void giveAdConsent() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("CONSENT_GIVEN", true).commit();
    }
}

/*
 * Robolectric tests for FavoritesActivity, which lists the favorites stored as a string set under
 * "favorites" and plays them in order through the bound player service. The media info provider
 * records every data source handed to a MediaPlayer and reports each track as TestHost.TRACK_MS
 * long, so idling the looper that long ends a track and lets the next one start. Helpers build
 * rows straight from the adapter, find the highlighted row by comparing drawable constant states,
 * and press player buttons by content description, idling the looper after each action.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Data sources given to shadow players, in order; the last entry is the track playing now.
     */
    private final List<DataSource> played = new ArrayList<>();
    private SoundPlayerService service;
    private FavoritesActivity activity;
    private ListView list;

    @Before
    public void bindService() {
        service = TestHost.bindPlayerService();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(TestHost.TRACK_MS, 0);
        });
    }

    private void start(String... favorites) {
        // Stored as a set, so the order of the arguments has no effect on the list order.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet("favorites", new HashSet<>(Arrays.asList(favorites))).apply();
        activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        list = activity.findViewById(R.id.listViewFavorites);
    }

    private View row(int position) {
        // Passing a null convertView builds a fresh row each call, so the checks see the adapter's
        // current state rather than a recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.txtTitle)).getText().toString();
    }

    private int highlighted() {
        // Drawables inflated from the same resource share one ConstantState, so an identity check
        // finds the row with the highlight background. The loop stops at the first such row.
        Object highlight = app.getDrawable(R.drawable.item_favorites_highlight).getConstantState();
        int position = 0;
        while (row(position).getBackground().getConstantState() != highlight) {
            position++;
        }
        return position;
    }

    private void tap(int position) {
        list.performItemClick(row(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(String description) {
        ArrayList<View> views = new ArrayList<>();
        // Searches the whole window by content description and clicks the first match, so the
        // descriptions used must each be unique.
        activity.getWindow().getDecorView().findViewsWithText(views, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        views.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPlaying(String path) {
        assertTrue(service.isPlaying());
        // The expected source is online_url followed by the path, for example "/3/1.mp3".
        assertEquals(DataSource.toDataSource(app.getString(R.string.online_url) + path), played.get(played.size() - 1));
    }

    @Test
    public void listsSortedFavoritesAndPlaysThemAsAPlaylist() {
        // Keys sort by pack number and then by sound, numerically: pack0s1, pack2s0, pack2s1,
        // pack10s0. pack0s1 shows as Genesis Chapter 2, so sounds are zero-based, and pack10 sorts
        // after pack2 rather than before it.
        start("pack10s0", "pack2s1", "pack0s1", "pack2s0");
        assertEquals(Arrays.asList("Genesis - Chapter 2", "Leviticus - Chapter 1", "Leviticus - Chapter 2",
                "1 Kings - Chapter 1"), Arrays.asList(title(0), title(1), title(2), title(3)));
        // With nothing played yet, the first row carries the highlight.
        assertEquals(0, highlighted());

        tap(1);
        // Row 1 is pack2s0 and streams "/3/1.mp3": folder and file are one higher than the pack
        // and sound numbers. When it ends, row 2 (pack2s1) follows with "/3/2.mp3".
        assertPlaying("/3/1.mp3");
        assertEquals(1, highlighted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TestHost.TRACK_MS));
        assertPlaying("/3/2.mp3");
        assertEquals(2, highlighted());
    }

    @Test
    public void playPausesAndResumesAndNextAndPreviousWrap() {
        start("pack0s0", "pack0s1", "pack1s0");
        tap(2);
        // Row 2 (pack1s0) is playing, so the first Play click pauses it and the second resumes the
        // same track.
        click("Play");
        assertFalse(service.isPlaying());
        click("Play");
        assertPlaying("/2/1.mp3");

        // Next from the last row wraps to row 0 (pack0s0, "/1/1.mp3"), and Previous from row 0
        // wraps back to row 2.
        click("Next");
        assertPlaying("/1/1.mp3");
        assertEquals(0, highlighted());
        click("Previous");
        assertPlaying("/2/1.mp3");
        assertEquals(2, highlighted());
    }

    @Test
    public void rowButtonsOpenTheTextAndRemoveTheFavorite() {
        start("pack0s0", "pack1s1");
        row(1).findViewById(R.id.imgViewOpen).performClick();
        WebView text = activity.findViewById(R.id.content_web_view);
        assertEquals(View.VISIBLE, text.getVisibility());
        // Texts are numbered one higher as well: pack1s1 opens t2.html in the pack2 folder.
        assertEquals("file:///android_asset/bible/pack2/t2.html", shadowOf(text).getLastLoadedUrl());
        // Back closes the text and returns to the list instead of finishing the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, text.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(activity.isFinishing());

        tap(1);
        // Row 1 is playing when row 0 is removed, so the remaining row takes position 0 and keeps
        // the highlight.
        row(0).findViewById(R.id.imgViewRemove).performClick();
        assertEquals(new HashSet<>(Arrays.asList("pack1s1")),
                PreferenceManager.getDefaultSharedPreferences(app).getStringSet("favorites", null));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Exodus - Chapter 2", title(0));
        assertEquals(0, highlighted());
    }

    @Test
    public void withoutFavoritesThePlayerHidesAndTheNoFavoritesTextShows() {
        // With no arguments an empty set is stored.
        start();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.playerLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoFav).getVisibility());
    }
}

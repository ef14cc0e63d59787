/*
 * Robolectric tests of the daily readings. They cover the verse of the day stored when the
 * launcher starts, the verse screen's read, save and share actions, and the psalm of the day
 * opened from the drawer and played through the bound player service. The verse tests work through
 * the AbstractActivity preference keys, and the psalm test records which media sources the player
 * opens.
 */
package com.garvevik.audiosoundsprojects;

import static com.garvevik.audiosoundsprojects.AbstractActivity.VERSE_OF_THE_DAY_KEY;
import static com.garvevik.audiosoundsprojects.AbstractActivity.VERSE_SOURCE_KEY;
import static com.garvevik.audiosoundsprojects.AbstractActivity.VERSE_URL_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DailyReadingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private SoundPlayerService service;

    @Before
    public void bindService() {
        // Kept so the psalm test can ask the same service whether it is playing.
        service = TestHost.bindPlayerService();
    }

    private static void click(View view) {
        // Idling after the click runs the work that the click handler posts to the main thread
        // before the test asserts on it.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View button(VerseOfTheDayActivity activity, int textId) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text equals the string, and throws if no view shows it.
        return views.get(0);
    }

    @Test
    public void contentStartStoresTheVerseOfTheDayOnceADay() throws IOException {
        Robolectric.buildActivity(ContentActivity.class).setup();
        // The verse number is the day of the month, so on the 7th a source such as "Genesis 3:7"
        // matches with book "Genesis" and chapter "3".
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        String source = prefs.getString(VERSE_SOURCE_KEY, "");
        Matcher m = Pattern.compile("(.+) (\\d+):" + day).matcher(source);
        assertTrue(source, m.matches());
        int pack = Arrays.asList(app.getResources().getStringArray(R.array.pack_names_array)).indexOf(m.group(1));
        // Pack indexes are 0-based but asset folders are 1-based, so index 0 and chapter 3 give
        // bible/pack1/t3.html.
        String asset = "bible/pack" + (pack + 1) + "/t" + m.group(2) + ".html";
        assertEquals("file:///android_asset/" + asset, prefs.getString(VERSE_URL_KEY, ""));
        // The verse text is the rest of the line after the span whose id and text are the day,
        // trimmed before comparing.
        Matcher line = Pattern.compile("id=\"" + day + "\">" + day + "</span>(.*)")
                .matcher(new String(app.getAssets().open(asset).readAllBytes(), "UTF-8"));
        assertTrue(line.find());
        assertEquals(line.group(1).trim(), prefs.getString(VERSE_OF_THE_DAY_KEY, ""));

        // The stored verse is overwritten, so a second start that recomputed it would be caught. A
        // second start on the same day must keep both verse and source.
        prefs.edit().putString(VERSE_OF_THE_DAY_KEY, "kept").apply();
        Robolectric.buildActivity(ContentActivity.class).setup();
        assertEquals("kept", prefs.getString(VERSE_OF_THE_DAY_KEY, ""));
        assertEquals(source, prefs.getString(VERSE_SOURCE_KEY, ""));
    }

    @Test
    public void verseScreenShowsReadsSavesAndSharesTheVerse() {
        // The device's media store: inserts get the rows 1, 2, ... and the pictures are written to
        // the stream registered for those rows.
        ShadowContentResolver media = shadowOf(app.getContentResolver());
        ByteArrayOutputStream pictures = new ByteArrayOutputStream();
        // The save and the share each insert an image, as rows 1 and 2, and both write into one
        // stream.
        for (int row = 1; row <= 2; row++) {
            media.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row), pictures);
        }
        prefs.edit().putString(VERSE_OF_THE_DAY_KEY, "In the beginning")
                .putString(VERSE_SOURCE_KEY, "Genesis 1:1")
                .putString(VERSE_URL_KEY, "file:///android_asset/bible/pack1/t1.html").apply();
        VerseOfTheDayActivity activity = Robolectric.buildActivity(VerseOfTheDayActivity.class).setup().get();
        // verse_title shows the stored source and verse_reference shows the stored verse text.
        assertEquals("Genesis 1:1", ((TextView) activity.findViewById(R.id.verse_title)).getText().toString());
        assertEquals("In the beginning", ((TextView) activity.findViewById(R.id.verse_reference)).getText().toString());

        WebView text = activity.findViewById(R.id.content_web_view);
        click(button(activity, R.string.txtReadText));
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("file:///android_asset/bible/pack1/t1.html", shadowOf(text).getLastLoadedUrl());
        activity.onBackPressed();
        // Back hides the web view as INVISIBLE, not GONE, and brings the picture back.
        assertEquals(View.INVISIBLE, text.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.verse_picture_layout).getVisibility());

        click(button(activity, R.string.save_picture));
        // Saving first asks in a dialog, and only its positive button inserts the picture.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Verse of the day", media.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertTrue(pictures.size() > 0);
        assertEquals(app.getString(R.string.picture_saved),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        click(button(activity, R.string.txt_share));
        // The started intent carries the send intent in EXTRA_INTENT, the way a chooser does, so
        // the send intent is read from there.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.share_message) + app.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
        // The shared stream is row 2, a second insert made for sharing, not the picture saved
        // above.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void psalmOfTheDayOpensFromTheDrawerAndPlaysThatPsalm() {
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class).setup().get();
        ((NavigationView) content.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_psalm_of_the_day, 0);
        Intent psalm = shadowOf(content).getNextStartedActivity();
        int psalms = app.getResources().getStringArray(R.array.psalms).length;
        // The psalm index is (day of year + count - 1) % count. With 150 psalms, day 1 gives 0,
        // day 151 gives 0 again, and day 200 gives 49.
        int index = (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + psalms - 1) % psalms;
        assertEquals(PsalmOfTheDayActivity.class.getName(), psalm.getComponent().getClassName());
        // Pack 18 is 0-based, and its stream folder below is 19.
        assertEquals(18, psalm.getIntExtra(AbstractActivity.PACK_SOUND_NUMBER_KEY, -1));
        assertEquals(index, psalm.getIntExtra(AbstractActivity.POSITION_IB_PACK_SOUND_NUMBER_KEY, -1));

        ArrayList<DataSource> played = new ArrayList<>();
        // Every source the player opens is recorded and reported as a TestHost.TRACK_MS long
        // track, so preparing succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(TestHost.TRACK_MS, 0);
        });
        PsalmOfTheDayActivity activity = Robolectric.buildActivity(PsalmOfTheDayActivity.class, psalm).setup().get();
        // The title has a leading space, and the psalm number is the index plus one.
        assertEquals(" Psalm " + (index + 1), ((TextView) activity.findViewById(R.id.titleButton)).getText().toString());
        TextView play = activity.findViewById(R.id.playButtonTod);
        click(play);
        assertTrue(service.isPlaying());
        // The first source opened must be the online stream of this psalm, not a file from assets.
        assertEquals(DataSource.toDataSource(app.getString(R.string.online_url) + "/19/" + (index + 1) + ".mp3"), played.get(0));
        // The button text switches between two glyphs as play starts and stops.
        assertEquals("\uf04c", play.getText().toString());
        click(play);
        assertFalse(service.isPlaying());
        assertEquals("\uf04b", play.getText().toString());
    }
}

/*
 * Robolectric tests for the pack list of ContentActivity with ads consented: how list rows map to
 * packs around the native ad rows, the interstitial shown before the player opens, the banner for
 * free users, back with the drawer open, and the download, extract and delete cycle of a pack.
 * startList stores LAST_PACK as the last opened pack, resets the interstitial's static counters,
 * binds the player service, gives consent, builds the activity and idles two seconds so ad loading
 * and list setup finish. The tests then drive the list through its adapter and read results from
 * the shadows of the looper, activity, download manager and dialogs.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PackListActivityTest {
    /**
     * Stored as the last opened pack: its row must carry the highlight background and every other
     * pack row the regular one.
     */
    private static final int LAST_PACK = 6;

    private final Application app = RuntimeEnvironment.getApplication();
    private ContentActivity activity;
    private ListView list;

    @Before
    public void startList() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(AbstractActivity.LAST_PACK_KEY, LAST_PACK).commit();
        // These are static and would otherwise carry counts and failure flags from one test into
        // the next.
        InterstitialAd.shownCount = 0;
        InterstitialAd.failNextShow = false;
        TestHost.bindPlayerService();
        TestHost.giveAdConsent();
        activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
        idle();
        list = activity.findViewById(R.id.pack_list);
    }

    @Test
    public void rowsMapToPacksAroundTheThreeNativeAds() {
        String[] names = app.getResources().getStringArray(R.array.pack_names_array);
        int start = app.getResources().getInteger(R.integer.native_ad_start);
        int interval = app.getResources().getInteger(R.integer.native_ad_interval);
        ListAdapter adapter = list.getAdapter();
        // Exactly three native ad rows are inserted among the pack rows.
        assertEquals(names.length + 3, adapter.getCount());
        int ads = 0;
        for (int row = 0; row < adapter.getCount(); row++) {
            View view = adapter.getView(row, null, list);
            // View type 1 marks an ad row. The n-th ad, counting from 0, sits at start + interval
            // * n, and precedingAdIndex on that row returns n.
            if (adapter.getItemViewType(row) == 1) {
                assertEquals(start + interval * ads, row);
                assertEquals(ads++, activity.precedingAdIndex(row));
                continue;
            }
            // A pack row's pack is its row minus the ads above it, and toListPosition inverts
            // this; with ads at rows 2 and 7, row 8 maps to pack 6 and back.
            int pack = activity.fromListPosition(row);
            assertEquals(row - ads, pack);
            assertEquals(row, activity.toListPosition(pack));
            assertEquals(names[pack], ((TextView) view.findViewById(R.id.pack_title)).getText().toString());
            assertEquals(pack == LAST_PACK ? R.drawable.item_favorites_highlight : R.drawable.item_favorites_regular,
                    shadowOf(view.getBackground()).getCreatedFromResId());
        }
        assertEquals(3, ads);
    }

    @Test
    public void tappingAPackShowsTheInterstitialThenOpensThePlayer() {
        // Rows 2 and 7 are ads, so row 8 is pack 6.
        list.performItemClick(null, 8, 8);
        // The interstitial is shown during the tap, but the player is started only once the looper
        // runs, so the ad comes first.
        assertEquals(1, InterstitialAd.shownCount);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        // The extra carries pack 6, not the list position 8.
        assertEquals(6, started.getIntExtra(AbstractActivity.PACK_SOUND_NUMBER_KEY, -1));
    }

    @Test
    public void anInterstitialThatFailsToShowStillOpensThePlayer() {
        // The next show fails; it still counts as one show below, and the player opens with the
        // same pack.
        InterstitialAd.failNextShow = true;
        list.performItemClick(null, 8, 8);
        idle();
        assertEquals(1, InterstitialAd.shownCount);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(6, started.getIntExtra(AbstractActivity.PACK_SOUND_NUMBER_KEY, -1));
    }

    @Test
    public void withoutAdConsentNoAdIsRequested() {
        // Overrides the consent given in startList, and a new activity is built so the value is
        // read at creation.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CONSENT_GIVEN", false).commit();
        activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
        idle();
        list = activity.findViewById(R.id.pack_list);
        // Without ads the row count equals the pack count, so row 6 is pack 6; there is no banner,
        // no interstitial, and the player starts without any idling.
        assertEquals(app.getResources().getStringArray(R.array.pack_names_array).length, list.getAdapter().getCount());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildCount());
        list.performItemClick(null, 6, 6);
        assertEquals(0, InterstitialAd.shownCount);
        assertEquals(6, shadowOf(activity).getNextStartedActivity().getIntExtra(AbstractActivity.PACK_SOUND_NUMBER_KEY, -1));
    }

    @Test
    public void backClosesTheOpenDrawerFirst() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open before back is pressed; back must
        // close it rather than finish the activity.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        activity.onBackPressed();
        idle();
        // Robolectric draws no frames: settle the slide as a drawn frame would.
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void downloadedPackIsExtractedThenDeleted() throws Exception {
        // The first row is pack 0; its button starts with the download icon, and a tap shows the
        // progress bar.
        View row = firstRow();
        ImageView button = row.findViewById(R.id.download_button);
        assertIcon(R.drawable.button_download_selector, button);
        button.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_progress).getVisibility());

        // The first recorded request has id 0, which the completion broadcast below uses to match
        // it. The URL is online_url plus "/1.zip", one higher than the pack index.
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(app.getString(R.string.online_url) + "/1.zip", shadowOf(request).getUri().toString());
        // Writes a real zip at the request's destination with one entry, "1/1.mp3", so extraction
        // has something to unpack.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(shadowOf(request).getDestination().getPath()))) {
            zip.putNextEntry(new ZipEntry("1/1.mp3"));
            zip.write(new byte[] {1, 2, 3});
        }
        // The completion broadcast for id 0 triggers extraction into the external music folder,
        // where the entry path yields the folder "1".
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle();
        File folder = new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "1");
        assertTrue(new File(folder, "1.mp3").isFile());
        // A new row is built for each check because a view built earlier does not pick up the
        // change.
        assertIcon(R.drawable.button_delete_selector, firstRow().findViewById(R.id.download_button));

        firstRow().findViewById(R.id.download_button).performClick();
        // Tapping a downloaded pack asks for confirmation; the positive button deletes the folder
        // and the icon reverts to download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(folder.exists());
        assertIcon(R.drawable.button_download_selector, firstRow().findViewById(R.id.download_button));
    }

    @Test
    public void freeUserSeesTheBannerInAdContainer() {
        ViewGroup container = activity.findViewById(R.id.ad_container);
        // A free user gets exactly one child in the container, a visible AdView.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
    }

    private static void assertIcon(int drawable, ImageView button) {
        assertEquals(View.VISIBLE, button.getVisibility());
        // getCreatedFromResId identifies the drawable by the resource it was inflated from.
        assertEquals(drawable, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    private View firstRow() {
        return list.getAdapter().getView(0, null, list);
    }

    private static void idle() {
        // Two seconds of looper time for every step, long enough for the delayed work these tests
        // wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}

/*
 * Shows the audio packs named in pack_names_array in a ListView, with native ad rows placed from
 * native_ad_start onward at every native_ad_interval rows. Tapping a row stores the pack index in
 * packNumber. For bible content, each row's button downloads or deletes a pack zip through
 * PackDownloader. A DownloadManager completion receiver then extracts the zip and redraws the
 * list. onCreate creates the downloader and registers that receiver before binding the adapter,
 * because the adapter and receiver both read downloader.downloadIds; onDestroy unregisters it.
 * Once per day, onCreate also picks a random verse from the bible HTML assets and stores it in
 * prefs.
 */
package com.garvevik.audiosoundsprojects;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Random;

import util.PackDownloader;

/*
 * Contains list of audio packs
 */
public abstract class PackListActivity extends AbstractActivity {

    /**
     * Shared tag for every Log call in this class.
     */
    protected static String logTag = "ZDNPLX_CONTENT";
    /**
     * Counts row clicks for the lifetime of this activity instance; it is never reset.
     */
    private int clickCount = 0;
    /**
     * Prefs key holding the time in milliseconds when the remove-ads dialog was last shown.
     */
    public static String lastSuggestionDateKey = "LAST_SUGGESTION_REMOVE_ADS_DATE";
    /**
     * Created in onCreate; the adapter and the download receiver both read its downloadIds map.
     */
    private PackDownloader downloader;
    /**
     * Counts the verse lookups prepareDailyVerse has tried in this instance, bounding its
     * self-retry.
     */
    private int verseDraws = 0;

    // Selects the clicked pack and passes the running click count on
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position is converted with fromListPosition before storing, so packNumber is
            // always a pack index and never a list row that may include ad rows.
            packNumber = fromListPosition(position);
            // The count is passed before it is incremented, so the first click passes 0, the
            // second 1.
            maybeShowInterstitial(clickCount);
            clickCount++;
        }
    };

    // AD CLICK DIALOG/////////////////////////////////////////

    private void onRemoveAdsConfirmed(DialogInterface dialog, int which) {
        // Positive-button handler of the remove-ads dialog; dialog and which are not used.
        launchPaywall();
    }

    /**
     * Reads the asset line by line and stops at the first line containing the verse span for
     * creationDay. It removes the span that carries the verse number, then lets Jsoup strip the
     * remaining tags. An empty string is returned when no line matches or the asset cannot be
     * opened or read, and prepareDailyVerse treats that as a miss.
     */
    private String findVerseText(int creationDay, String path) {

        String verse = "";
        // For day 7 this is the text <span class="verse" id="7 with no closing quote, so it
        // matches by prefix.
        String searchString = "<span class=\"verse\" id=\"" + creationDay;
        Log.d(logTag, "searchString = " + searchString);
        BufferedReader chapterReader = null;
        try {
            chapterReader = new BufferedReader(new InputStreamReader(getAssets().open(path)));
            String mLine;
            while ((mLine = chapterReader.readLine()) != null) {
                if (mLine.contains(searchString)) {

                    //Remove verse number
                    mLine = mLine.replaceFirst("<span class=\"verse\" id=\"" + creationDay +
                            "\">" + creationDay + "</span>", "");

                    Log.d(logTag, "mLine = " + mLine);
                    // The single line is parsed as a fragment; text() joins the text of all
                    // remaining elements without markup.
                    Document document = Jsoup.parse(mLine);

                    Log.d(logTag, "span.text() = " + document.text());
                    verse = document.text();
                    break;
                }
            }
        } catch (IOException e) {
        } finally {
            // Runs after a match, after end of file and after an I/O error alike; a failure to
            // close is ignored.
            if (chapterReader != null) {
                try {
                    chapterReader.close();
                } catch (IOException e) {
                }
            }
        }
        return verse;
    }

    /**
     * Runs only when today's key differs from the stored one, show_verse_of_day is set,
     * daily_verse_disabled is not set and the playlist string is bible. It picks a random pack and
     * chapter and uses the day of the month as the verse number. On a hit it stores the verse,
     * date, URL and source; on a miss it draws again.
     */
    private void prepareDailyVerse() {
        String dateOfVerseCreation = prefs.getString(DATE_OF_VERSE_CREATION_KEY, "");
        // Year and day of year with no padding, so day 45 gives year-45; only equality with the
        // stored value matters.
        String todayCreationDate = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.DAY_OF_YEAR);

        Log.d(logTag, "dateOfVerseCreation = " + dateOfVerseCreation);
        Log.d(logTag, "todayCreationDate = " + todayCreationDate);

        if (!todayCreationDate.equalsIgnoreCase(dateOfVerseCreation) &&
                getResources().getBoolean(R.bool.show_verse_of_day) &&
                getString(R.string.pref_key_current_playlist).equalsIgnoreCase("bible") &&
                !getResources().getBoolean(R.bool.daily_verse_disabled)) {

            String verseSource, path;

            // The chapter range comes from the string array getSoundArrayId returns for the drawn
            // pack, so each chapter is one entry of that array.
            int randomPack = new Random().nextInt(getResources().getStringArray(R.array.pack_names_array).length);
            int randomChapter = new Random().nextInt(getResources().getStringArray(this.getSoundArrayId(randomPack)).length);
            int creationDay = calendar.get(Calendar.DAY_OF_MONTH);
            verseSource = getResources().getStringArray(R.array.pack_names_array)[randomPack] + " " +
                    (randomChapter + 1) + ":" + creationDay;
            path = "bible/pack" + (randomPack + 1) + "/t" + (randomChapter + 1) + ".html";
            final String url = "file:///android_asset/bible/pack" + (randomPack + 1) + "/t" + (randomChapter + 1) + ".html";

            Log.d(logTag, "path = " + path);
            String verse = findVerseText(creationDay, path);
            if (verse.isEmpty()) {
                // regenerate verse, at most 100 draws per start, so unreadable assets end the
                // retries
                if (++verseDraws < 100) prepareDailyVerse();
            } else {
                // The date key is written only on success, so a day with no verse found is tried
                // again on the next creation.
                prefs.edit().putString(VERSE_OF_THE_DAY_KEY, verse).apply();
                prefs.edit().putString(DATE_OF_VERSE_CREATION_KEY, todayCreationDate).apply();
                prefs.edit().putString(VERSE_URL_KEY, url).apply();
                prefs.edit().putString(VERSE_SOURCE_KEY, verseSource).apply();
            }
        }
    }

    /**
     * Makes sure a first-launch time exists, then shows the remove-ads dialog when more whole days
     * than remove_ads_days have passed since the last suggestion. Before any suggestion has been
     * shown, the days are counted from the first launch.
     */
    public void showRemoveAdsSuggestion() {
        Log.d(logTag, "showSuggestionToRemoveAdsDialog isRemoveAds" + adsRemoved());

        // -1 marks a first launch; the current time is stored once and is never overwritten later.
        long firstLaunchDate = prefs.getLong(FIRST_LAUNCH_DATE_KEY, -1);
        if (firstLaunchDate == -1) {
            prefs.edit().putLong(FIRST_LAUNCH_DATE_KEY, Calendar.getInstance().getTimeInMillis()).apply();
        }

        if (!adsRemoved()) {
            long currentDate = Calendar.getInstance().getTimeInMillis();
            // Read again after the possible write above; the currentDate default would give a
            // difference of 0.
            firstLaunchDate = prefs.getLong(FIRST_LAUNCH_DATE_KEY, currentDate);
            long differenceDate = 0;
            long lastSuggestionDate = prefs.getLong(lastSuggestionDateKey, -1);
            if (lastSuggestionDate != -1) {
                Log.d(logTag, "showSuggestionToRemoveAdsDialog lastSuggestionDate" + lastSuggestionDate);
                differenceDate = currentDate - lastSuggestionDate;
                // Integer division keeps whole days only, so 47 hours since the last suggestion
                // count as 1.
                differenceDate = differenceDate / 1000 / 60 / 60 / 24;

            } else {
                Log.d(logTag, "showSuggestionToRemoveAdsDialog firstLaunchDate" + firstLaunchDate);
                differenceDate = currentDate - firstLaunchDate;

                differenceDate = differenceDate / 1000 / 60 / 60 / 24;

            }

            // The comparison is strict, so with remove_ads_days 3 the dialog appears on day 4 at the
            // earliest. It is also skipped when launchNumber equals launchLimit.
            if (differenceDate > getResources().getInteger(R.integer.remove_ads_days) &&
                    launchNumber != launchLimit) {
                Log.d(logTag, "showSuggestionToRemoveAdsDialog");
                // Stored before the dialog is shown, so the next interval counts from now whatever
                // the user answers.
                prefs.edit().putLong(lastSuggestionDateKey, currentDate).apply();
                new AlertDialog.Builder(this, R.style.DialogTheme)
                        .setTitle(R.string.remove_ads_title)
                        .setMessage(R.string.remove_ads_message)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> onRemoveAdsConfirmed(dialog, which))
                        .create()
                        .show();
            }
        }
    }

    // ADS LISTVIEW /////////////////////////////////////////


    public class PackAdapter extends BaseAdapter {

        /**
         * ListView expects view types from 0 to getViewTypeCount() - 1, and these two values fill
         * that range.
         */
        final int textItemType = 0;
        final int adItemType = 1;

        Context context;

        public PackAdapter(Context c) {
            context = c;
        }

        /**
         * Returns the pack count plus the ad rows that fit. With 20 packs, start 2 and interval 3,
         * (20 - 2) / 3 is 6. With 10 ads loaded, 6 < 10, so the count is 20 + 6 + 1 = 27. With 2
         * ads, the count is 20 + 2 = 22.
         */
        public int getCount() {
            int count;

            // With fewer packs than native_ad_start, no ad row is ever counted.
            if (getResources().getStringArray(R.array.pack_names_array).length <
                    getResources().getInteger(R.integer.native_ad_start)) {
                return getResources().getStringArray(R.array.pack_names_array).length;
            }


            if (((getResources().getStringArray(R.array.pack_names_array).length -
                    getResources().getInteger(R.integer.native_ad_start))) /
                    getResources().getInteger(R.integer.native_ad_interval) <
                    nativeAds.size()) {
                count = getResources().getStringArray(R.array.pack_names_array).length +
                        ((getResources().getStringArray(R.array.pack_names_array).length -
                                getResources().getInteger(R.integer.native_ad_start))) /
                                getResources().getInteger(R.integer.native_ad_interval) + 1;

            } else {
                count = getResources().getStringArray(R.array.pack_names_array).length +
                        nativeAds.size();
            }
            return count;
        }

        /**
         * Both the item and its id are just the list position; rows are resolved through
         * fromListPosition instead.
         */
        public Object getItem(int i) {
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        public int getItemViewType(int position) {
            // A row is an ad row when it lies at or after native_ad_start, sits on the interval, and
            // comes before the last loaded ad's slot. With start 2, interval 3 and 5 ads, rows 2,
            // 5, 8, 11 and 14 are ad rows, and getCount limits which of them appear.
            if ((((position - getResources().getInteger(R.integer.native_ad_start)) %
                    getResources().getInteger(R.integer.native_ad_interval) == 0) &&
                    (position - getResources().getInteger(R.integer.native_ad_start)) >= 0)
                    && position < getResources().getInteger(R.integer.native_ad_start) +
                    getResources().getInteger(R.integer.native_ad_interval) * (nativeAds.size())) {
                return adItemType;
            }
            return textItemType;
        }

        /**
         * Two types let ListView recycle ad rows and pack rows separately, so convertView always
         * matches the row type.
         */
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * packNumber here is the displayed number string used as the downloaded-file key, while
         * position is the list row. A downloaded pack opens a delete confirmation. Otherwise the
         * download starts, and the button is swapped for a progress bar until the row is rebound.
         */
        private void onDownloadClick(String packNumber, int position, String zipFileName, ImageView dButton, ProgressBar progressBar, View v) {
            if (downloader.isDownloaded(packNumber)) {
                new AlertDialog.Builder(PackListActivity.this, R.style.DialogTheme)
                        .setTitle(getResources().getStringArray(R.array.pack_names_array)[fromListPosition(position)])
                        .setMessage(R.string.delete_message)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> deletePack(packNumber, dialog, which))
                        .create()
                        .show();

            } else {
                // Receives the pack index, not the displayed number. getView and the receiver
                // treat downloadIds as a map from download id to that index.
                downloader.startDownload(fromListPosition(position), getString(R.string.downloading_message), zipFileName);
                dButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * fileName is the pack number without .zip. invalidateViews rebinds the rows so the button
         * reflects the new state.
         */
        private void deletePack(String fileName, DialogInterface dialog, int which) {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), fileName);
            downloader.deletePackFile(file);
            listView.invalidateViews();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            switch (getItemViewType(position)) {
                case textItemType: {
                    if (convertView == null) {
                        // inflate the layout
                        v = getLayoutInflater().inflate(R.layout.list_item_pack, null);
                    } else {
                        v = convertView;
                    }

                    TextView titleView = v.findViewById(R.id.pack_title);
                    titleView.setText(getResources().getStringArray(R.array.pack_names_array)
                            [fromListPosition(position)]);
                    TextView noteView = v.findViewById(R.id.pack_note);

                    // The displayed pack number is the 1-based index plus pack_offset. Index
                    // 4 with offset 10 gives 15, the file "15.zip" and the key "15". Numbers of 40
                    // and above get the bonus note for bible content.
                    if (((fromListPosition(position) + 1) + getResources().getInteger(R.integer.pack_offset)) >= 40 &&
                            getString(R.string.pref_key_current_playlist).equalsIgnoreCase("bible")) {
                        noteView.setText(getString(R.string.bonus_note));
                    } else {
                        noteView.setText("");
                    }

                    ImageView downloadButton = v.findViewById(R.id.download_button);
                    ImageView checkButton = v.findViewById(R.id.check_button);
                    ProgressBar progressBar = v.findViewById(R.id.download_progress);
                    // Reset on every bind because rows are recycled; it is shown again below only
                    // while a download is in progress.
                    progressBar.setVisibility(View.GONE);

                    // This compares the activity's int packNumber; the String packNumber declared
                    // below shadows it only from its declaration onward.
                    if (packNumber == fromListPosition(position)) {
                        v.setBackgroundResource(R.drawable.item_favorites_highlight);
                    } else {
                        v.setBackgroundResource(R.drawable.item_favorites_regular);
                    }
                    String zipFileName = ((fromListPosition(position) + 1) + getResources().getInteger(R.integer.pack_offset)) + ".zip";
                    String packNumber = "" + ((fromListPosition(position) + 1) + getResources().getInteger(R.integer.pack_offset));
                    if (getString(R.string.pref_key_current_playlist).equalsIgnoreCase("bible") &&
                            !getResources().getBoolean(R.bool.downloads_disabled)) {
                        // A row counts as downloading while its pack index is a value in
                        // downloadIds; the receiver removes the entry on completion.
                        if (downloader.downloadIds.containsValue(fromListPosition(position))) {
                            downloadButton.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            downloadButton.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            if (downloader.isDownloaded(packNumber)) {
                                downloadButton.setImageResource(R.drawable.button_delete_selector);
                            } else {
                                downloadButton.setImageResource(R.drawable.button_download_selector);
                            }
                        }
                    } else {
                        // Without bible downloads, the row shows the check image instead of a
                        // download button.
                        checkButton.setVisibility(View.VISIBLE);
                    }

                    // The lambda captures this row's pack string, position and views, so a
                    // recycled row gets a fresh listener on each bind.
                    downloadButton.setOnClickListener(v1 -> onDownloadClick(
                            packNumber, position, zipFileName, downloadButton, progressBar, v1));
                    break;
                }
                case adItemType: {

                    // Ad rows are built in bindNativeAd, reusing convertView, which is always an
                    // ad layout here.
                    v = bindNativeAd(position, convertView);
                    break;
                }
            }
            return v;
        }

        /**
         * Inflates the ad layout only when nothing is recycled. With no ads loaded, the layout is
         * returned unbound.
         */
        public View bindNativeAd(int position, View convertView) {
            if (convertView == null) {
                convertView = getLayoutInflater()
                        .inflate(R.layout.ad_item, null);
            }

            if (nativeAds.size() > 0) {
                // The ad is chosen through precedingAdIndex, so its result must stay within 0 and
                // nativeAds.size() - 1 for every row that getItemViewType reports as an ad.
                NativeAd nativeAd = nativeAds.get(precedingAdIndex(position));
                NativeAdView adView = convertView.findViewById(R.id.ad_view);

                // Each asset view is filled and registered with the NativeAdView before
                // setNativeAd, which the ads SDK needs for click and impression tracking.
                final ImageView adIcon = adView.findViewById(R.id.ad_icon);
                NativeAd.Image icon = nativeAd.getIcon();
                if (icon != null) {
                    adIcon.setImageDrawable(icon.getDrawable());
                    adIcon.setVisibility(View.VISIBLE);
                } else {
                    // Hidden when the ad has no icon, so a recycled row does not keep another ad's
                    // image.
                    adIcon.setVisibility(View.GONE);
                }
                adView.setIconView(adIcon);

                TextView headlineView = adView.findViewById(R.id.ad_headline);
                headlineView.setText(nativeAd.getHeadline());

                adView.setHeadlineView(headlineView);
                TextView bodyView = adView.findViewById(R.id.ad_body);
                bodyView.setText(nativeAd.getBody());

                adView.setBodyView(bodyView);
                final TextView callToAction = adView.findViewById(R.id.ad_call_to_action);
                callToAction.setText(nativeAd.getCallToAction());

                adView.setCallToActionView(callToAction);

                adView.setNativeAd(nativeAd);
            }
            return convertView;
        }
    }

    /**
     * Called from onCreate right before banner_container and pack_list are looked up, so those
     * views must exist once it returns.
     */
    protected abstract void initLayout();

    @Override
    public void setupLayout() {
        // Enables ads for this screen and sets the list layout; adsEnabled is a field of the base
        // activity.
        adsEnabled = true;
        setContentView(R.layout.activity_pack_list);
    }

    ///////////////////// LIFE CYCLE /////////////////////

    @Override
    public void onBackPressed() {
        Log.d(logTag, "lifecycle onBackPressed");
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first. When canShowAd is true, the activity is left only if
        // canRequestAds is false; otherwise the back press is consumed here.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (canShowAd()) {
            if (!canRequestAds()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle b) {
        // prefs is read only after the base onCreate.
        super.onCreate(b);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra and an explicit 0 both fall through to the last pack saved in
            // LAST_PACK_KEY.
            packNumber = extras.getInt("packNumber", 0);
        }
        if (packNumber == 0) {
            packNumber = prefs.getInt(LAST_PACK_KEY, 0);
        }
        // Check if only one pack exist and skip pack selection
        if (getResources().getStringArray(R.array.pack_names_array).length == 1) {
            Intent i = new Intent(this, PlayerActivity.class);
            i.putExtra(PACK_SOUND_NUMBER_KEY, 0);
            startActivity(i);
        }

        initLayout();
        // The banner area is hidden on this screen.
        findViewById(R.id.banner_container).setVisibility(View.GONE);
        Log.d(logTag, "lifecycle onCreate packNumber = " + packNumber);

        downloader = new PackDownloader(this);
        // Registered here and unregistered in onDestroy, so completions are handled only while the
        // activity exists.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        adapter = new PackAdapter(this);
        listView = findViewById(R.id.pack_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setSelection(packNumber);


        // Show suggestion dialog if needed
        showLaunchDialog();
        // Show removeAds dialog if needed
        showRemoveAdsSuggestion();
        prepareDailyVerse();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 33 is handled; granting or denying is only logged.
        switch (requestCode) {
            case 33: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d(logTag, "onRequestPermissionsResult PERMISSION GRANTED READ_EXTERNAL_STORAGE");

                } else {
                    Log.d(logTag, "onRequestPermissionsResult PERMISSION DENIED READ_EXTERNAL_STORAGE");
                }
                return;
            }
        }
    }

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag, "onComplete download ");
            // Defaults to -1 when the extra is missing. Ids not in downloadIds, including
            // downloads this screen did not start, give null and are skipped.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.d(logTag, "complete download id = " + downloadId);
            File file;
            File musicPath = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            Integer pack = downloader.downloadIds.get(downloadId);
            if (pack != null) {

                Log.d(logTag, "onComplete pack = " + pack);
                // Rebuilds the same name as getView. Pack index 4 with pack_offset 10 gives
                // 15.zip.
                String filename = ((pack + 1) + getResources().getInteger(R.integer.pack_offset)) + ".zip";

                // getExternalFilesDir returns null when shared storage is unavailable; then
                // nothing is extracted.
                if (musicPath != null) {
                    file = new File(musicPath, filename);
                    try {
                        downloader.extractPack(file, musicPath);
                        downloader.markDownloaded(filename);
                    } catch (IOException e) {
                        Log.d(logTag, "IOException -> " + e.getStackTrace());
                    }
                }
                // The entry is removed even when extraction failed, so the row stops showing
                // progress; only an extracted pack is marked as downloaded.
                downloader.downloadIds.remove(downloadId);
            }
            // Rebinds all visible rows, even for unknown ids, so buttons and progress bars match
            // downloadIds again.
            listView.invalidateViews();

        }
    };

    @Override
    protected void onDestroy() {
        Log.d(logTag, "lifecycle onDestroy packNumber " + packNumber);
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(logTag, "lifecycle onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreate, so the saved pack overrides any packNumber taken from the
        // intent extras.
        packNumber = prefs.getInt(LAST_PACK_KEY, 0);
        Log.d(logTag, "lifecycle onResume");
        Log.d(logTag, "onResume packNumber = " + packNumber);
        listView.invalidateViews();
        listView.setSelection(packNumber);


    }

    ////////// CONTENT //////////////////

    @Override
    public void showContent(View v) {
        Log.d(logTag, "lifecycle showContent packNumber = " + packNumber);
        // CLEAR_TOP reuses a ContentActivity already in the task; the extra uses the same
        // packNumber key onCreate reads.
        Intent i = new Intent(this, ContentActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("packNumber", packNumber);
        startActivity(i);
    }

    ////////////////////////////////////////////

}

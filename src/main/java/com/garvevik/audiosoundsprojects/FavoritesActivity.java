/*
 * Lists the user's saved favorites as a sorted, highlighted list and plays them as a playlist
 * through the bound player service. Entries come from the "favorites" preference set, are sorted
 * into favoriteEntries, and the index currentPosition ties together the highlighted row, the
 * playlist start index and the pack and sound numbers set in updateContentView. Row taps, Next and
 * Previous, the play button and position broadcasts all change currentPosition and then redraw the
 * list. Rows can be removed, which rewrites the preference, or opened as text in the web view,
 * which Back closes again.
 */
package com.garvevik.audiosoundsprojects;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FavoritesActivity extends AbstractActivity {

    /**
     * Extra key under which a FAVORITE_UPDATE_EVENT broadcast carries the playing entry's index.
     */
    public static String FAVORITE_POSITION_KEY = "FAVORITE_POSITION";
    /**
     * Sorted favorite keys; the same index picks the adapter row and the playlist item passed to
     * playPlaylist.
     */
    String[] favoriteEntries;
    /**
     * Index of the highlighted row, kept inside 0..length-1 by the wrap-around in nextSound,
     * previousSound and removeFavorite.
     */
    private int currentPosition = 0;
    private boolean isPlaybackReady = false, isShowingText = false;
    private View.OnClickListener playClickListener = view -> {
        onPlayClicked(view);
    };
    /**
     * Tapping a new row stops playback and starts the playlist there, while tapping the
     * highlighted row only resumes it if stopped and never pauses it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (currentPosition != position) {
                if (playerService != null) {
                    currentPosition = position;
                    playerService.stopPlayback();
                    playerService.playPlaylist(currentPosition, favoriteEntries);
                    playButton.setBackgroundResource(R.drawable.ic_pause);
                    updatePlayerVisibility();
                }
            } else {
                if (playerService != null) {
                    if (playerService.isPlaying() == false) {
                        playerService.playPlaylist(currentPosition, favoriteEntries);
                        playButton.setBackgroundResource(R.drawable.ic_pause);
                        updatePlayerVisibility();
                    }
                }
            }
            // Reparses the entry at currentPosition so packNumber and positionInList follow the
            // selection.
            updateContentView();

            // Redraws every row so the highlight moves to the new currentPosition.
            listView.invalidateViews();
        }
    };

    private IntentFilter updateFilter;
    /**
     * Follows the position reported by FAVORITE_UPDATE_EVENT broadcasts so the highlight tracks
     * playback.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.garvevik.audiosoundsprojects.FAVORITE_UPDATE_EVENT")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Bundle.getInt gives 0 when the key is absent, so a broadcast without the
                    // extra highlights the first row.
                    currentPosition = bundle.getInt(FAVORITE_POSITION_KEY);
                    listView.invalidateViews();
                    updatePlayerVisibility();
                    Log.d("ZDNPLX_MEDIA", "positionInFavoriteList=" + currentPosition);
                }
            }
        }// end onReceive

    };

    @Override
    public void setupLayout() {
        setContentView(R.layout.activity_favorites);
    }

    /**
     * Advances with wrap-around: with 3 entries, position 2 becomes 3, which is reset to 0.
     */
    public void nextSound(View view) {

        currentPosition++;
        if (currentPosition >= favoriteEntries.length)
            currentPosition = 0;
        restartPlayback();

    }

    /**
     * Applies a changed currentPosition: playback restarts at the new entry only if something was
     * playing, otherwise it is stopped and the button shows play.
     */
    private void restartPlayback() {
        listView.invalidateViews();
        updateContentView();

        if (playerBound) {
            if (playerService.isPlaying()) {
                playerService.stopPlayback();
                playButton.setBackgroundResource(R.drawable.ic_pause);
                playerService.playPlaylist(currentPosition, favoriteEntries);
                updatePlayerVisibility();
            } else {
                playerService.stopPlayback();
                playButton.setBackgroundResource(R.drawable.ic_play);
            }
        }
    }

    //region update entries in the list

    private void updateFavoritesList(Set<String> stringSet) {
        // Rebuilds the array from the set, so every call replaces the whole list order.
        favoriteEntries = stringSet.toArray(new String[] {});

        // sorting the array
        Arrays.sort(favoriteEntries, (s1, s2) -> compareFavorites(s1, s2));

        // With no favorites the player and bottom bar are hidden and the empty message shown;
        // nothing here shows them again once entries exist.
        if (favoriteEntries.length < 1) {
            LinearLayout layout1 = findViewById(R.id.playerLayout);
            layout1.setVisibility(View.GONE);
            TextView txt = findViewById(R.id.txtNoFav);
            txt.setVisibility(View.VISIBLE);
            LinearLayout bottom = findViewById(R.id.botLay);
            bottom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Orders keys by their two numbers rather than as text. Each non-digit run becomes a space, so
     * "pack2s10" gives [2, 10]. With equal first numbers the second numbers are subtracted:
     * "pack2s10" against "pack2s3" gives 10 - 3 = 7, so s3 sorts first. Otherwise the first
     * numbers decide, so "pack1s9" against "pack2s0" gives 1 - 2 = -1.
     */
    private static int compareFavorites(String s1, String s2) {
        String[] s1split = s1.replaceAll("\\D+", " ").trim().split(" ");
        String[] s2split = s2.replaceAll("\\D+", " ").trim().split(" ");
        return (Integer.valueOf(s1split[0]).equals(Integer.valueOf(s2split[0])) ? Integer.valueOf(s1split[1]) : Integer
                .valueOf(s1split[0]))
                - (Integer.valueOf(s2split[0]).equals(Integer.valueOf(s1split[0])) ? Integer.valueOf(s2split[1])
                : Integer.valueOf(s2split[0]));
    }
    //endregion

    //region button click related methods

    public class FavoriteAdapter extends BaseAdapter {
        Context context;

        public FavoriteAdapter(Context c) {
            context = c;
        }

        private void removeFavorite(String[] splited, View okView) {
            // Rebuilds the stored key from the parsed numbers, e.g. ["3", "5"] becomes "pack3s5",
            // the same form compareFavorites parses.
            favoriteSet.remove("pack" + Integer.valueOf(splited[0]) + "s" + Integer.valueOf(splited[1]));
            prefs.edit().putStringSet("favorites", favoriteSet).apply();
            updateFavoritesList(favoriteSet);
            // Removing the last entry while it is highlighted wraps the highlight to 0, as Next does.
            if (currentPosition >= favoriteEntries.length)
                currentPosition = 0;
            listView.invalidateViews();
        }

        private void openEntry(String[] splited, View v) {

            String url;
            // Entries from pack 30 upward open only when adsRemoved() is true; otherwise a dialog
            // is shown.
            if (Integer.valueOf(splited[0]) >= 30 && !adsRemoved()) {

                showMessageDialog(FavoritesActivity.this, getString(R.string.txt_pro_contentt));
            } else {
                // Setting isShowingText makes the next Back press return to the list instead of
                // leaving the screen.
                isShowingText = true;
                listView.setVisibility(View.INVISIBLE);
                contentWebView.setVisibility(View.VISIBLE);
                url = buildContentUrl(Integer.valueOf(splited[0]), Integer.valueOf(splited[1]));
                contentWebView.loadUrl(url);

            }


        }

        @Override
        public int getCount() {
            return favoriteEntries.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; rows read favoriteEntries directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View groupView, ViewGroup parent) {
            if (groupView == null)
                groupView = getLayoutInflater().inflate(R.layout.list_item_favorite, null);

            TextView txtTitle = groupView.findViewById(R.id.txtTitle);

            // Key numbers for this row, e.g. "pack0s4" gives ["0", "4"]: pack 0, sound 4.
            String[] splited = favoriteEntries[position].replaceAll("\\D+", " ").trim().split(" ");
            Resources res = getResources();
            // Pack n reads its titles from sounds_array(n+1), so pack 0 uses sounds_array1.
            int soundsResourceId = res.getIdentifier("sounds_array" + (Integer.valueOf(splited[0]) + 1), "array",
                    getPackageName());

            // When the pref_key_current_playlist string is "quran", ignoring case, the title joins
            // the pack name and the name from sounds_array1; otherwise only the name from the
            // pack's own array is shown.
            if (getString(R.string.pref_key_current_playlist).equalsIgnoreCase("quran")) {
                int soundsResourceId1 = res.getIdentifier("sounds_array1", "array",
                        getPackageName());
                txtTitle.setText(getResources().getStringArray(R.array.pack_names_array)[Integer.valueOf(splited[0])] +
                        " - " + getResources().getStringArray(soundsResourceId1)[Integer.valueOf(splited[1])]);
            } else
                txtTitle.setText(getResources().getStringArray(soundsResourceId)[Integer.valueOf(splited[1])]);

            ImageView btnRemove = groupView.findViewById(R.id.imgViewRemove);

            ImageView btnOpen = groupView.findViewById(R.id.imgViewOpen);
            btnOpen.setVisibility(getResources().getBoolean(R.bool.enableFavoriteTextContent) ? View.VISIBLE : View.GONE);

            // Listeners are set on every bind so a recycled row removes or opens the entry it now
            // shows, not an earlier one.
            btnRemove.setOnClickListener(removeView -> {
                removeFavorite(splited, removeView);
            });
            btnOpen.setOnClickListener(openView -> {
                openEntry(splited, openView);
            });

            // Only the row at currentPosition gets the highlight background; the others are reset
            // so recycled views drop an old highlight.
            if (currentPosition == position) {
                groupView.setBackgroundResource(R.drawable.item_favorites_highlight);
            } else {
                groupView.setBackgroundResource(R.drawable.item_favorites_regular);
            }

            return groupView;
        }

    }
    //endregion

    //region lifecycle methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Set<String> defaultStringSet = new HashSet<String>(100);
        // Work on a copy: the set returned by SharedPreferences must not be modified in place
        favoriteSet = new HashSet<String>(prefs.getStringSet("favorites", defaultStringSet));


        // Must run before the adapter is created, because getCount reads favoriteEntries.
        updateFavoritesList(favoriteSet);


        adapter = new FavoriteAdapter(this);


        listView = findViewById(R.id.listViewFavorites);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        playButton.setOnClickListener(playClickListener);

        ImageButton mShareView = findViewById(R.id.imgButtonShare);
        mShareView.setVisibility(View.GONE);
        ImageButton mBackView = findViewById(R.id.imgButtonBack);
        mBackView.setVisibility(View.GONE);

        updateFilter = new IntentFilter("com.garvevik.audiosoundsprojects.FAVORITE_UPDATE_EVENT");
        updateFilter.setPriority(5);
        // Registered here and unregistered in onDestroy, so updates arrive for the whole life of
        // the activity.
        registerReceiver(updateReceiver, updateFilter);

        Log.d("ZDNPLX_FAV", "FavoritesActivity isBound = " + playerBound);

        refreshProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(updateReceiver);
    }

    @Override
    public void onBackPressed() {

        // While text is shown, Back closes the web view and shows the list again.
        if (isShowingText) {
            isShowingText = false;
            listView.setVisibility(View.VISIBLE);
            contentWebView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Steps back with wrap-around: from 0 it goes to -1 and then to the last index.
     */
    public void previousSound(View view) {

        currentPosition--;
        if (currentPosition < 0)
            currentPosition = favoriteEntries.length - 1;
        restartPlayback();
    }


    /**
     * Toggles playback: pausing also stops the foreground service state, and starting plays the
     * playlist from currentPosition.
     */
    private void onPlayClicked(View view) {
        Log.d("ZDNPLX_FAV", "playButtonListener");
        if (playerBound) {
            Log.d("ZDNPLX_FAV", "playButtonListener isBound = " + playerBound);
            if (playerService.isPlaying()) {
                Log.d("ZDNPLX_FAV", "playButtonListener playing " + playerService.isPlaying());
                playButton.setBackgroundResource(R.drawable.ic_play);
                playerService.pauseAndStopForeground();
            } else {
                Log.d("ZDNPLX_FAV", "playButtonListener playing " + playerService.isPlaying());
                playButton.setBackgroundResource(R.drawable.ic_pause);
                playerService.playPlaylist(currentPosition, favoriteEntries);
                updatePlayerVisibility();
            }
        }
    }

    @Override
    public void updateContentView() {
        // Skipped when the list is empty, leaving packNumber and positionInList unchanged.
        if (favoriteEntries.length > 0) {
            String[] splited = favoriteEntries[currentPosition].replaceAll("\\D+", " ").trim().split(" ");
            packNumber = Integer.valueOf(splited[0]);
            positionInList = Integer.valueOf(splited[1]);
        }
    }

    //endregion
}

/*
 * Shows one track as the item of the day, chosen by pack and number from the launching intent. In
 * onCreate it builds the title and the text URL for that track, sets the button labels and records
 * BACK_FROM_PSALMS_KEY. The play button toggles the bound player service. The read-text button
 * swaps both layouts for the web view until Back undoes it, and the share button sends the title
 * with shared text.
 */
package com.garvevik.audiosoundsprojects;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.github.nikartm.button.FitButton;

import common.ShareTextBuilder;

public class PsalmOfTheDayActivity extends AbstractActivity {

   private static String logTag = "ZDNPLX_PSALM";
   private RelativeLayout mainLayout, textLayout;
   protected ShareTextBuilder textProvider;
   private boolean isShowingText = false;
   private String psalmTitle = "", psalmUrl = "";
   private FitButton psalmPlayButton;


   /**
    * Both stay 0 when the intent has no extras, so the first track of pack 0 is shown.
    */
   private int psalmPack=0, psalmNumber=0;

   /**
    * Acts only while the player service is bound; playing pauses, otherwise the track starts with
    * this activity passed in.
    */
   private View.OnClickListener playPauseListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
         if (playerBound) {
            if (playerService.isPlaying()) {
               playerService.pausePlayback();
               psalmPlayButton.b("\uf04b");
               psalmPlayButton.c(10.0f);
            } else {
               Log.d(logTag,"onClick psalmPack = "+psalmPack);
               Log.d(logTag,"onClick psalmNumber = "+psalmNumber);
               // Track number comes first and pack second, the reverse of buildContentUrl's order.
               playerService.playTrackWithActivity(psalmNumber, psalmPack, false, PsalmOfTheDayActivity.class);
               psalmPlayButton.b("\uf04c");
               psalmPlayButton.c(0.0f);
            }
         }
      }
   };

   public void shareToFriend(View view) {
      // Shared text is the title, ". ", then the text from ShareTextBuilder.
      String txt = psalmTitle + ". " + textProvider.getShareText();

      Intent sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
      sendIntent.putExtra(Intent.EXTRA_TEXT, txt);
      sendIntent.setType("text/plain");
      startActivity(Intent.createChooser(sendIntent, getString(R.string.txt_share_psalm)));
   }

   @Override
   protected void refreshAdViews() {
      Log.d(BaseAdActivity.TAG, "invalidateViews 1");
   }

   @Override
   public void setupLayout() {
      setContentView(R.layout.activity_psalm_of_the_day);
   }

   @Override
   public void onBackPressed() {
        Log.d(logTag, "lifecycle onBackPressed");
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, then leaves text mode, and only then uses the default
        // behavior.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);

        }else
      if (isShowingText) {
         isShowingText = false;
         mainLayout.setVisibility(View.VISIBLE);
         textLayout.setVisibility(View.VISIBLE);
         contentWebView.setVisibility(View.GONE);
      } else {
         super.onBackPressed();
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);

      Bundle bundle = getIntent().getExtras();

      if (bundle != null) {
          psalmPack = bundle.getInt(PACK_SOUND_NUMBER_KEY, 0);
          psalmNumber = bundle.getInt(POSITION_IB_PACK_SOUND_NUMBER_KEY, 0);
      }
      // Records that this screen was opened, for code that reads BACK_FROM_PSALMS_KEY.
      prefs.edit().putBoolean(BACK_FROM_PSALMS_KEY,true).apply();
      psalmUrl = buildContentUrl(psalmPack, psalmNumber);

      textProvider = new ShareTextBuilder(this);

      // Pack n reads from sounds_array(n+1), the same mapping as the favorites list.
      int soundsResourceId = getResources().getIdentifier("sounds_array" + (psalmPack + 1), "array",
            getPackageName());
        String[] splitted = getResources().getStringArray(soundsResourceId)[psalmNumber].split("-");
      // The title is the text after the last "-", e.g. "A-B-C" gives "C"; a name with no "-" is
      // used whole.
      psalmTitle = splitted[splitted.length -1];

      mainLayout = findViewById(R.id.psalmIndex);
      textLayout = findViewById(R.id.psalmText);

      RelativeLayout adView1 = findViewById(R.id.adView1);
      adView1.setVisibility(View.GONE);
      RelativeLayout adView2 = findViewById(R.id.adView2);
      adView2.setVisibility(View.GONE);

      FitButton mBtnText = findViewById(R.id.buttonText);
      mBtnText.b("\uf02d    " + getString(R.string.txtReadText));

      FitButton mBtnShare = findViewById(R.id.buttonShare);
      mBtnShare.b("\uf064    " + getString(R.string.txt_share));

      FitButton titleBtn = findViewById(R.id.titleButton);
      titleBtn.b(psalmTitle);
      psalmPlayButton = findViewById(R.id.playButtonTod);
      psalmPlayButton.setOnClickListener(playPauseListener);
     psalmPlayButton.c(10.0f);

        refreshProgress();

   }

   /**
    * The URL was built once in onCreate, so this always loads the same track's text.
    */
   public void showText(View view) {
      isShowingText = true;
      mainLayout.setVisibility(View.GONE);
      textLayout.setVisibility(View.GONE);
      contentWebView.setVisibility(View.VISIBLE);
      contentWebView.loadUrl(psalmUrl);
   }
}

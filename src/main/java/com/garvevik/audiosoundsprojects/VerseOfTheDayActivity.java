/*
 * Shows a verse of the day over a picture layout and lets the user save that picture to the media
 * store, share it with text, or read the full text in a WebView. The reference, source title and
 * URL come from default shared preferences. onCreate must run first, because it binds the two
 * layouts and the WebView that every other method uses. The showingWebView flag ties showText to
 * onBackPressed: showText hides the picture and controls and loads the URL, and while the flag is
 * set, back restores them instead of leaving.
 */
package com.garvevik.audiosoundsprojects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import common.IdResources;
import common.LayoutIds;
import common.ShareTextBuilder;
import common.StringIds;
import common.StyleResources;
import util.TimeFormatter;

public class VerseOfTheDayActivity extends AppCompatActivity {
    private static String TAG = "ZDNPLX_VERSE";
    protected SharedPreferences prefs;
    protected ShareTextBuilder shareHelper;
    /**
     * Set only by showText and cleared by the next back press; it decides whether back closes the
     * web view or the activity.
     */
    private boolean showingWebView = false;
    /**
     * Stays empty when the preference is absent, and is then what showText loads.
     */
    private String verseUrl = "";

    protected WebView webView;
    String verseReference = "";
    String verseTitle = "";

    RelativeLayout pictureLayout;
    RelativeLayout controlsLayout;

    @Override
    public void onBackPressed() {
        Log.d(TAG, "lifecycle onBackPressed");
        // Only visibilities are swapped back; the WebView keeps its page, and the next showText
        // reloads verseUrl anyway.
        if (showingWebView) {
            showingWebView = false;
            pictureLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.VERSE_OF_THE_DAY);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Each value defaults to the empty string when its key is absent, so the text views show
        // blank rather than failing.
        verseReference = prefs.getString(AbstractActivity.VERSE_OF_THE_DAY_KEY,"");
        verseUrl = prefs.getString(AbstractActivity.VERSE_URL_KEY,"");
        verseTitle = prefs.getString(AbstractActivity.VERSE_SOURCE_KEY,"");

        shareHelper = new ShareTextBuilder(this);
        pictureLayout = findViewById(IdResources.VERSE_PICTURE_LAYOUT);
        controlsLayout = findViewById(IdResources.VERSE_CONTROLS_LAYOUT);

        TextView verseTitleView = findViewById(IdResources.VERSE_TITLE);
        verseTitleView.setText(verseTitle);

        TextView verseReferenceView = findViewById(IdResources.VERSE_REFERENCE);
        verseReferenceView.setText(verseReference);

        webView = findViewById(IdResources.VERSE_WEB_VIEW);
        // JavaScript is switched on here, before showText loads any page into this view.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    /**
     * Runs only from the positive button of the dialog built in savePicture; it captures the
     * picture layout as currently drawn.
     */
    private void savePictureConfirmed(DialogInterface dialogInterface, int which) {
        Bitmap bitmap = TimeFormatter.captureView(pictureLayout);
        ContentResolver cr = getContentResolver();
        // insertImage returns null when the store write fails; only a written picture is reported.
        if (MediaStore.Images.Media.insertImage(cr, bitmap, "Verse of the day", getString(StringIds.PICTURE_DESCRIPTION)) != null) {
            Snackbar.make(pictureLayout, getString(StringIds.PICTURE_SAVED), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * No-op handler, so "no" just dismisses the dialog without saving.
     */
    private static void ignoreClick(DialogInterface dialogInterface, int which) {
        // Do nothing
    }

    /**
     * No-op as well; cancelling by back or an outside touch also saves nothing.
     */
    private static void ignoreCancel(DialogInterface dialogInterface) {
        // Do nothing
    }

    /**
     * Asks for confirmation first; the media store write happens only in savePictureConfirmed.
     */
    public void savePicture(View view) {
        Dialog dialog = new AlertDialog.Builder(this, StyleResources.DIALOG_THEME)
                .setMessage(StringIds.SAVE_PICTURE_QUESTION)
                .setNegativeButton(android.R.string.no, (dialogInterface, which) -> ignoreClick(dialogInterface, which))
                .setPositiveButton(android.R.string.yes, (dialogInterface, which) -> this.savePictureConfirmed(dialogInterface, which))
                .setOnCancelListener(dialogInterface -> ignoreCancel(dialogInterface))
                .create();
        dialog.show();
    }

    public void shareToFriend(View view) {

        // Each share inserts a new copy of the captured picture into the media store, because the
        // send intent needs the URI string that insertImage returns.
        Bitmap bitmap = TimeFormatter.captureView(pictureLayout);
        ContentResolver cr = getContentResolver();
        String imagePath = MediaStore.Images.Media.insertImage(cr, bitmap, "Verse of the day", getString(StringIds.PICTURE_DESCRIPTION));
        String text = shareHelper.getShareText();

        // A null path means the insert failed, so nothing is sent and an error snackbar is shown
        // instead.
        if( imagePath != null ){
            Uri imageUri = Uri.parse(imagePath);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/jpeg");
            // Grants the receiving app read access to the image URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent,"send"));
        }else{
            Snackbar.make(pictureLayout, "Error is occurred!", Snackbar.LENGTH_LONG).show();
        }

    }

    /**
     * The picture and controls are hidden rather than removed, so onBackPressed can restore them
     * by visibility alone.
     */
    public void showText(View view) {
        showingWebView = true;
        pictureLayout.setVisibility(View.INVISIBLE);
        controlsLayout.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(verseUrl);
    }

}

/*
 * Maps camelCase names to the view and menu item id resource ids of the app's screens. These cover
 * the toolbar, the drawer and each of its navigation entries, the player's play, timer and seek
 * controls with their elapsed and duration labels, the loading indicator, the web view and the
 * verse text.
 */
package resources;

import com.garvevik.audiosoundsprojects.R;

/** The view and menu item id resource ids that this package's callers name. */
public final class IdResources {
    public static final int actionPremium = R.id.action_premium;
    /**
     * Points at the same id as common.IdResources.VERSE_WEB_VIEW, so the two classes name one
     * view.
     */
    public static final int contentWebView = R.id.content_web_view;
    public static final int drawerLayout = R.id.drawer_layout;
    public static final int durationText = R.id.duration_text;
    public static final int elapsedText = R.id.elapsed_text;
    public static final int loadingProgress = R.id.loading_progress;
    public static final int navContact = R.id.nav_contact;
    public static final int navContent = R.id.nav_content;
    public static final int navDeveloperPage = R.id.nav_developer_page;
    public static final int navFavorites = R.id.nav_favorites;
    public static final int navFirstPromoApp = R.id.nav_first_promo_app;
    public static final int navMoreApps = R.id.nav_more_apps;
    /**
     * DailyReadingsTest performs this drawer entry through R.id directly and expects
     * PsalmOfTheDayActivity to start.
     */
    public static final int navPsalmOfTheDay = R.id.nav_psalm_of_the_day;
    public static final int navRandom = R.id.nav_random;
    public static final int navRateApp = R.id.nav_rate_app;
    /**
     * Numbered like relatedApp1 to relatedApp5 in resources.StringIds, which point at the
     * related_app_N strings.
     */
    public static final int navRelatedApp1 = R.id.nav_related_app_1;
    public static final int navRelatedApp2 = R.id.nav_related_app_2;
    public static final int navRelatedApp3 = R.id.nav_related_app_3;
    public static final int navRelatedApp4 = R.id.nav_related_app_4;
    public static final int navRelatedApp5 = R.id.nav_related_app_5;
    public static final int navRemoveAds = R.id.nav_remove_ads;
    public static final int navSecondPromoApp = R.id.nav_second_promo_app;
    public static final int navVerseOfTheDay = R.id.nav_verse_of_the_day;
    public static final int navigationView = R.id.navigation_view;
    public static final int playButton = R.id.play_button;
    public static final int seekBar = R.id.seek_bar;
    public static final int timerButton = R.id.timer_button;
    public static final int toolbar = R.id.toolbar;
    public static final int verseText = R.id.verse_text;
}

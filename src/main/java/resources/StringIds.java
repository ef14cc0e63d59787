/*
 * Maps names to the app's string resource ids for the drawer, dialogs, store and promo links,
 * contact details, the premium flag, favorites, the sleep timer title and the pack download
 * address. Several ids have two names.
 */
package resources;

import com.garvevik.audiosoundsprojects.R;

/** The string resource ids that this package's callers name. */
public final class StringIds {
    /**
     * appName and app_name are the same id.
     */
    public static final int appName = R.string.app_name;
    public static final int app_name = R.string.app_name;
    /**
     * app_type and contentType both point at pref_key_current_playlist, whose text PackDownloader
     * compares with "quran", ignoring case, to pick the Quran file naming.
     */
    public static final int app_type = R.string.pref_key_current_playlist;
    public static final int contentType = R.string.pref_key_current_playlist;
    public static final int contactAddress = R.string.contact_address;
    public static final int developerId = R.string.developer_id;
    public static final int drawerClose = R.string.drawer_close;
    public static final int drawerOpen = R.string.drawer_open;
    public static final int firstPromoAppPackage = R.string.first_promo_app_package;
    public static final int secondPromoAppPackage = R.string.second_promo_app_package;
    public static final int messageDialogTitle = R.string.message_dialog_title;
    public static final int rateDialogMessage = R.string.rate_dialog_message;
    public static final int rateDialogTitle = R.string.rate_dialog_title;
    public static final int relatedApp1 = R.string.related_app_1;
    public static final int relatedApp2 = R.string.related_app_2;
    public static final int relatedApp3 = R.string.related_app_3;
    public static final int relatedApp4 = R.string.related_app_4;
    public static final int relatedApp5 = R.string.related_app_5;
    public static final int sleepTimerTitle = R.string.sleep_timer_title;
    public static final int storeLinkSuffix = R.string.store_link_suffix;
    public static final int storeName = R.string.store_name;
    public static final int storeUrlPrefix = R.string.store_url_prefix;
    /**
     * FlagChecker parses this string with Boolean.parseBoolean, so "true" in any letter case
     * grants premium and any other text does not.
     */
    public static final int unlockFlag = R.string.flagPremium;
    public static final int favorites_empty = R.string.favorites_empty;
    public static final int file_ext = R.string.file_ext;
    /**
     * PackDownloader downloads from this address followed by "/" and the file name, and
     * DailyReadingsTest expects psalm streams under it.
     */
    public static final int online_url = R.string.online_url;
    public static final int title_favorites = R.string.title_favorites;
}

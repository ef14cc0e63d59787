package res;

import com.garvevik.audiosoundsprojects.R;

/** The string resource ids that this package's callers name. */
public final class StringIds {
    public static final int added_to_favorites = R.string.added_to_favorites;
    public static final int ads = R.string.ads;
    public static final int app_name = R.string.pref_key_current_playlist;
    public static final int default_tefsir = R.string.app_name;
    public static final int delete_tefsir_dialog_text = R.string.delete_message;
    public static final int donate_to_favorites = R.string.donate_to_favorites;
    public static final int only_remove_ads = R.string.only_remove_ads;
    public static final int remove_ads_to_read = R.string.remove_ads_to_read;
    public static final int removed_from_favorites = R.string.removed_from_favorites;
    public static final int rs_quran = R.string.app_name;
    public static final int rssource_book_name = R.string.app_name;
    public static final int share_message_google_play = R.string.share_message;
    public static final int share_message_rustore = R.string.share_message_rustore;
    public static final int share_message_template = R.string.share_message;
    public static final int share_title_form = R.string.share_title;
}

package n9;

import com.garvevik.audiosoundsprojects.R;

/** The string resource ids that this package's callers name. */
public final class StringIds {
    public static final int bonusNote = R.string.bonus_note;
    public static final int contentType = R.string.pref_key_current_playlist;
    public static final int deleteMessage = R.string.delete_message;
    public static final int downloadingMessage = R.string.downloading_message;
    public static final int removeAdsMessage = R.string.remove_ads_message;
    public static final int removeAdsTitle = R.string.remove_ads_title;
}

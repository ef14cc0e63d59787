package res;

import com.garvevik.audiosoundsprojects.R;

/** The drawable resource ids that this package's callers name. */
public final class DrawableIds {
    public static final int button_delete_selector = R.drawable.button_delete_selector;
    public static final int button_download_selector = R.drawable.button_download_selector;
    public static final int button_favorite_dark_selector = R.drawable.button_favorite_dark_selector;
    public static final int button_favorite_outline_dark_selector = R.drawable.button_favorite_outline_dark_selector;
    public static final int button_pause_selector = R.drawable.button_pause_selector;
    public static final int button_play_selector = R.drawable.button_play_selector;
}

package n9;

import com.garvevik.audiosoundsprojects.R;

/** The drawable resource ids that this package's callers name. */
public final class DrawableIds {
    public static final int downloadIcon = R.drawable.button_download_selector;
    public static final int downloadedIcon = R.drawable.button_delete_selector;
}

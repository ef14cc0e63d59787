package n9;

import com.garvevik.audiosoundsprojects.R;

/** The row background drawable resource ids that this package's callers name. */
public final class BackgroundIds {
    public static final int normalBackground = R.drawable.item_favorites_regular;
    public static final int selectedBackground = R.drawable.item_favorites_highlight;
}

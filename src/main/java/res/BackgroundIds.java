package res;

import com.garvevik.audiosoundsprojects.R;

/** The row background drawable resource ids that this package's callers name. */
public final class BackgroundIds {
    public static final int cell_shape = R.drawable.item_favorites_regular;
    public static final int cell_shape_selected = R.drawable.item_favorites_highlight;
}

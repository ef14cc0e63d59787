package res;

import com.garvevik.audiosoundsprojects.R;

/** The bool resource ids that this package's callers name. */
public final class BoolIds {
    public static final int text = R.bool.enableFavoriteTextContent;
}

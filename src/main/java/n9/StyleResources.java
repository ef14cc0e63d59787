package n9;

import com.garvevik.audiosoundsprojects.R;

/** The style resource ids that this package's callers name. */
public final class StyleResources {
    public static final int dialogTheme = R.style.DialogTheme;
}

package common;

import com.garvevik.audiosoundsprojects.R;

/** The style resource ids that this package's callers name. */
public final class StyleResources {
    /**
     * The same style as resources.StyleResources.dialogTheme.
     */
    public static final int DIALOG_THEME = R.style.DialogTheme;
}

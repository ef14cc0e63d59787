package common;

import com.garvevik.audiosoundsprojects.R;

/** The layout resource ids that this package's callers name. */
public final class LayoutIds {
    /**
     * An R id holds only for the build that made it, so never store the number.
     */
    public static final int VERSE_OF_THE_DAY = R.layout.activity_verse_of_the_day;
}

package n9;

import com.garvevik.audiosoundsprojects.R;

/** The bool resource ids that this package's callers name. */
public final class BoolIds {
    public static final int dailyVerseDisabled = R.bool.daily_verse_disabled;
    public static final int downloadsDisabled = R.bool.downloads_disabled;
    public static final int showVerseOfDay = R.bool.show_verse_of_day;
}

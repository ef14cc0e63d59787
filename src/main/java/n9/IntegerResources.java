package n9;

import com.garvevik.audiosoundsprojects.R;

/** The integer resource ids that this package's callers name. */
public final class IntegerResources {
    public static final int nativeAdInterval = R.integer.native_ad_interval;
    public static final int nativeAdStart = R.integer.native_ad_start;
    public static final int packNumberOffset = R.integer.pack_offset;
    public static final int removeAdsDays = R.integer.remove_ads_days;
}

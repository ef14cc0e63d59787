package common;

import com.garvevik.audiosoundsprojects.R;

/** The integer resource ids that this package's callers name. */
public final class IntegerResources {
    /**
     * The ad count is the resource value, not this id.
     */
    public static final int native_ads_count = R.integer.native_ads_count;
}

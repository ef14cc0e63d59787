package resources;

import com.garvevik.audiosoundsprojects.R;

/** The integer resource ids that this package's callers name. */
public final class IntegerResources {
    public static final int adInterval = R.integer.native_ad_interval;
    public static final int firstAdPosition = R.integer.native_ad_start;
    public static final int packOffset = R.integer.pack_offset;
    /**
     * An alias of packOffset; both point at pack_offset.
     */
    public static final int pack_one_id = R.integer.pack_offset;
}

package res;

import com.garvevik.audiosoundsprojects.R;

/** The integer resource ids that this package's callers name. */
public final class IntegerResources {
    public static final int ad_item_every_row = R.integer.native_ad_interval;
    public static final int ad_start_item = R.integer.native_ad_start;
    public static final int quran_pack_sure_gap = R.integer.pack_offset;
}

package adhelper;

import com.garvevik.audiosoundsprojects.R;

/** The ad unit id string resource ids that this package's callers name. */
public final class AdConstants {
    /**
     * Holds a resource id, not the unit id itself; callers resolve it with getString.
     */
    public static final int AD_UNIT_ID = R.string.app_open_ad_unit_id;
}

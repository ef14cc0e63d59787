package resources;

import com.garvevik.audiosoundsprojects.R;

/** The bool resource ids that this package's callers name. */
public final class BoolIds {
    /**
     * Each id is read with getBoolean, and each build's resource files supply the value.
     */
    public static final int hideDailyReadings = R.bool.hide_daily_readings;
    public static final int showFirstPromoApp = R.bool.show_first_promo_app;
    public static final int showSecondPromoApp = R.bool.show_second_promo_app;
    public static final int is_mp3_in_assets = R.bool.is_mp3_in_assets;
}

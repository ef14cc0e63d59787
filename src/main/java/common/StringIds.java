/*
 * Maps the names that callers use to the app's string resource ids. These cover the banner,
 * interstitial and native ad unit ids, two test device ids, and the texts of the verse picture's
 * save prompt, its description and its saved notice.
 */
package common;

import com.garvevik.audiosoundsprojects.R;

/** The string resource ids that this package's callers name. */
public final class StringIds {
    public static final int banner_ad_unit_id = R.string.banner_ad_unit_id;
    public static final int interstitial_ad_unit_id = R.string.interstitial_ad_unit_id;
    public static final int native_ad_unit_id = R.string.native_ad_unit_id;
    public static final int test_device_id_1 = R.string.test_device_id_1;
    public static final int test_device_id_2 = R.string.test_device_id_2;
    public static final int PICTURE_DESCRIPTION = R.string.picture_description;
    public static final int PICTURE_SAVED = R.string.picture_saved;
    public static final int SAVE_PICTURE_QUESTION = R.string.save_picture_question;
}

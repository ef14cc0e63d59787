package settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/** Access to the app's shared preferences. */
public final class PrefsHelper {

    /** The default preferences, the same ones MyApplication and the activities read. */
    public static SharedPreferences getPreferences(Context context) {
        // premiumForever, CONSENT_GIVEN and downloadedPacks all live in this one file, so every
        // helper sees the others' writes.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}

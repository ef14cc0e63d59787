package adhelper;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.garvevik.audiosoundsprojects.R;

/** Tells whether the user has premium, from the stored purchases or the build's premium flag. */
public class FlagChecker {
    private final Context context;

    public FlagChecker(Context context) {
        this.context = context;
    }

    /** Whether a flag value, such as the flagPremium string resource, is "true". */
    public static boolean isEnabled(String flag) {
        return Boolean.parseBoolean(flag);
    }

    /** Same check as MyApplication: either stored purchase or the premium flag. */
    public boolean isPremium() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Any one of the three grants premium. Missing keys read as false, and a flagPremium value
        // other than "true" in any case reads as false.
        return prefs.getBoolean("premiumForever", false)
                || prefs.getBoolean("premiumSubscription", false)
                || isEnabled(context.getString(R.string.flagPremium));
    }
}

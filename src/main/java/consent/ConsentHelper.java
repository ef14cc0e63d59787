package consent;

import android.app.Activity;

import androidx.preference.PreferenceManager;

import java.lang.ref.WeakReference;

/** The stored ad consent state. */
public final class ConsentHelper {

    /** The stored "CONSENT_GIVEN" flag; false when missing or the activity is gone. */
    public static boolean isConsentGiven(WeakReference<Activity> activityRef) {
        // The activity may already be collected; consent then reads as not given rather than
        // failing.
        Activity activity = activityRef.get();
        if (activity == null) {
            return false;
        }
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("CONSENT_GIVEN", false);
    }
}

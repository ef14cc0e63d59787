package common;

import android.app.Activity;
import android.content.Context;

import com.garvevik.audiosoundsprojects.R;

import java.lang.ref.WeakReference;

import consent.ConsentHelper;

/** Builds the share message and holds the ad consent read for an activity. */
public class ShareTextBuilder {
    private final Context context;
    private boolean consentGiven;

    public ShareTextBuilder(Context context) {
        this.context = context;
    }

    /** The share message followed by the app's store link. */
    public String getShareText() {
        // No separator is added, so share_message has to end exactly where the package name should
        // follow.
        return context.getString(R.string.share_message) + context.getPackageName();
    }

    public boolean canShowAd(boolean adsRemoved) {
        return !adsRemoved;
    }

    /** Reads the user's ad consent and keeps it for canRequestAds. */
    public void initialize(Activity activity) {
        // Read once here. canRequestAds is false until this runs and does not see consent stored
        // later.
        consentGiven = ConsentHelper.isConsentGiven(new WeakReference<>(activity));
    }

    public boolean canRequestAds() {
        return consentGiven;
    }
}

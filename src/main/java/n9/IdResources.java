package n9;

import com.garvevik.audiosoundsprojects.R;

/** The view and menu item id resource ids that this package's callers name. */
public final class IdResources {
    public static final int adBody = R.id.ad_body;
    public static final int adCallToAction = R.id.ad_call_to_action;
    public static final int adHeadline = R.id.ad_headline;
    public static final int adIcon = R.id.ad_icon;
    public static final int nativeAdView = R.id.ad_view;
    public static final int bannerContainer = R.id.banner_container;
    public static final int checkButton = R.id.check_button;
    public static final int downloadButton = R.id.download_button;
    public static final int downloadProgress = R.id.download_progress;
    public static final int drawerLayout = R.id.drawer_layout;
    public static final int packList = R.id.pack_list;
    public static final int packNote = R.id.pack_note;
    public static final int packTitle = R.id.pack_title;
}

package common;

import com.garvevik.audiosoundsprojects.R;

/** The view and menu item id resource ids that this package's callers name. */
public final class IdResources {
    public static final int ad_container = R.id.ad_container;
    public static final int VERSE_CONTROLS_LAYOUT = R.id.verse_controls_layout;
    public static final int VERSE_PICTURE_LAYOUT = R.id.verse_picture_layout;
    public static final int VERSE_REFERENCE = R.id.verse_reference;
    public static final int VERSE_TITLE = R.id.verse_title;
    /**
     * The verse screen's web view uses content_web_view, the same id as
     * resources.IdResources.contentWebView.
     */
    public static final int VERSE_WEB_VIEW = R.id.content_web_view;
}

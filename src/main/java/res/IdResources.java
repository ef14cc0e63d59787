package res;

import com.garvevik.audiosoundsprojects.R;

/** The view and menu item id resource ids that this package's callers name. */
public final class IdResources {
    public static final int ad_body = R.id.ad_body;
    public static final int ad_call_to_action = R.id.ad_call_to_action;
    public static final int ad_headline = R.id.ad_headline;
    public static final int ad_icon = R.id.ad_icon;
    public static final int ad_view = R.id.ad_view;
    public static final int btnPrevPl = R.id.btn_prev;
    public static final int drawer_layout = R.id.drawer_layout;
    public static final int ivDownloadItem = R.id.iv_download_item;
    public static final int ivFavoriteItem = R.id.iv_favorite_item;
    public static final int ivRead = R.id.iv_read;
    public static final int ivShareItem = R.id.iv_share_item;
    public static final int lvMain = R.id.lv_main;
    public static final int pbDownload = R.id.pb_download;
    public static final int tvSourcePlMain = R.id.tv_source;
}

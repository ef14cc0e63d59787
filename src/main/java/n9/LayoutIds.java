package n9;

import com.garvevik.audiosoundsprojects.R;

/** The layout resource ids that this package's callers name. */
public final class LayoutIds {
    public static final int nativeAdItemLayout = R.layout.ad_item;
    public static final int packListLayout = R.layout.activity_pack_list;
    public static final int textItemLayout = R.layout.list_item_pack;
}

package res;

import com.garvevik.audiosoundsprojects.R;

/** The layout resource ids that this package's callers name. */
public final class LayoutIds {
    public static final int activity_player = R.layout.activity_player;
    public static final int ad_item = R.layout.ad_item;
    public static final int list_item_main = R.layout.list_item_sound;
}

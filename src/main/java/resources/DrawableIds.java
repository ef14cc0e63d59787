/*
 * Maps names to the app's drawable resource ids for the sleep timer's on and off states, the
 * playback buttons and the status icon.
 */
package resources;

import com.garvevik.audiosoundsprojects.R;

/** The drawable resource ids that this package's callers name. */
public final class DrawableIds {
    public static final int timerOff = R.drawable.timer_off;
    public static final int timerOn = R.drawable.timer_on;
    /**
     * From here on the names differ from their drawables, as ic_pause_24dp points at
     * R.drawable.ic_pause, so search by the right-hand side when renaming a drawable.
     */
    public static final int ic_pause_24dp = R.drawable.ic_pause;
    public static final int ic_play_arrow_24dp = R.drawable.ic_play;
    public static final int ic_skip_next_24dp = R.drawable.ic_skip_next;
    public static final int ic_skip_previous_24dp = R.drawable.ic_skip_previous;
    public static final int ic_stat_name = R.drawable.ic_stat_name;
    public static final int ic_stop_black_24dp = R.drawable.ic_stop;
}

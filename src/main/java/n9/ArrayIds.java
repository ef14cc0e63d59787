package n9;

import com.garvevik.audiosoundsprojects.R;

/** The array resource ids that this package's callers name. */
public final class ArrayIds {
    public static final int packNames = R.array.pack_names_array;
}

package resources;

import com.garvevik.audiosoundsprojects.R;

/** The array resource ids that this package's callers name. */
public final class ArrayIds {
    public static final int packNames = R.array.pack_names_array;
    public static final int psalms = R.array.psalms;
    /**
     * An alias of packNames; both name pack_names_array.
     */
    public static final int pack_names = R.array.pack_names_array;
    public static final int urls = R.array.urls;
}

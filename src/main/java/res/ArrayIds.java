package res;

import com.garvevik.audiosoundsprojects.R;

/** The array resource ids that this package's callers name. */
public final class ArrayIds {
    public static final int books = R.array.pack_names_array;
    public static final int packsNames = R.array.pack_names_array;
}

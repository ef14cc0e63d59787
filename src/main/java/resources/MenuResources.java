package resources;

import com.garvevik.audiosoundsprojects.R;

/** The menu resource ids that this package's callers name. */
public final class MenuResources {
    /**
     * Renaming the menu resource breaks this line at compile time, not at run time.
     */
    public static final int mainMenu = R.menu.main_menu;
}

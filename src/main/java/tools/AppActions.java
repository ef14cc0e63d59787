package tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Opens store pages and the mail composer. */
public final class AppActions {
    /** The store that shows "more apps" although it is not the main store. */
    public static final String MORE_APPS_STORE = "rustore";

    /** The app's page on the store, which also lists the developer's other apps. */
    public static void showMoreApps(Activity activity, String storeName, String packageName) {
        open(activity, Intent.ACTION_VIEW, appPage(storeName, packageName));
    }

    /**
     * Opens the same page as showMoreApps.
     */
    public static void rateApp(Activity activity, String storeName, String packageName) {
        open(activity, Intent.ACTION_VIEW, appPage(storeName, packageName));
    }

    /** The developer page on the main store. */
    public static void openDeveloperPage(Activity activity, String developerId) {
        // Always the market scheme, whatever storeName the caller uses elsewhere.
        open(activity, Intent.ACTION_VIEW, "market://dev?id=" + developerId);
    }

    public static void contactDeveloper(Activity activity, String address) {
        open(activity, Intent.ACTION_SENDTO, "mailto:" + address);
    }

    private static String appPage(String storeName, String packageName) {
        // Only an exact, case-sensitive match picks the web page. Any other store name, including
        // null, gets the market URI.
        if (MORE_APPS_STORE.equals(storeName)) {
            return "https://apps.rustore.ru/app/" + packageName;
        }
        return "market://details?id=" + packageName;
    }

    private static void open(Activity activity, String action, String uri) {
        // startActivity throws ActivityNotFoundException when no installed app handles this action
        // and URI.
        activity.startActivity(new Intent(action, Uri.parse(uri)));
    }
}

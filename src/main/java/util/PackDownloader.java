package util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import com.garvevik.audiosoundsprojects.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads packs into the music folder. A bible pack is a zip "<packNumber>.zip" extracted to
 * the folder "<packNumber>"; a Quran chapter is a single file "pack<pack + 1>s<nnn>.mp3".
 */
public class PackDownloader {
    /**
     * One string set of zip names such as "3.zip". Quran files are never listed here; their
     * presence on disk is the only record.
     */
    private static final String DOWNLOADED_KEY = "downloadedPacks";

    /** Pack index per running download id. */
    public final Map<Long, Integer> downloadIds = new HashMap<>();
    /** File name, as passed to startDownload, per running download id. */
    public final Map<Long, String> downloads = new HashMap<>();

    private final Context context;

    public PackDownloader(Context context) {
        this.context = context;
    }

    /** Enqueues online_url/fileName into the music folder and records the download id. */
    public void startDownload(int pack, String title, String fileName) {
        // Only the saved Quran file gets the prefix; the URL and the downloads map keep the plain
        // name. For example, pack 0 with "005.mp3" saves as "pack1s005.mp3".
        String destName = isQuran() ? quranFileName(pack, fileName) : fileName;
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(context.getString(R.string.online_url) + "/" + fileName))
                .setTitle(title)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_MUSIC, destName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(request);
        // Both maps are keyed by the DownloadManager id, so a finished download can be traced back
        // to its pack and name.
        downloadIds.put(id, pack);
        downloads.put(id, fileName);
    }

    /** Whether the zip of this pack number was downloaded and marked. */
    public boolean isDownloaded(String packNumber) {
        // Only the recorded name counts; whether the folder exists is not checked.
        return prefs().getStringSet(DOWNLOADED_KEY, new HashSet<>()).contains(packNumber + ".zip");
    }

    /** Marks a pack zip, "<packNumber>.zip", as downloaded. */
    public void markDownloaded(String fileName) {
        // The set is copied first because the one getStringSet returns must not be modified, and
        // edits made to it in place may not be saved.
        Set<String> names = new HashSet<>(prefs().getStringSet(DOWNLOADED_KEY, new HashSet<>()));
        names.add(fileName);
        // apply writes in the background, but a read right after already sees the new set from
        // memory.
        prefs().edit().putStringSet(DOWNLOADED_KEY, names).apply();
    }

    /** Unzips every entry of the zip into dir, keeping the entry paths. */
    public void extractPack(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A zip may list files without their directory entries, so the parent is made for
                // every file.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at the end of the current entry, and getNextEntry then moves
                    // on.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /** Deletes an extracted pack folder and unmarks its zip. */
    public void deletePackFile(File folder) {
        deleteRecursively(folder);
        Set<String> names = new HashSet<>(prefs().getStringSet(DOWNLOADED_KEY, new HashSet<>()));
        // The folder name plus ".zip" must equal what markDownloaded stored, e.g. folder "3"
        // unmarks "3.zip".
        names.remove(folder.getName() + ".zip");
        prefs().edit().putStringSet(DOWNLOADED_KEY, names).apply();
    }

    /** Whether the Quran file of this pack exists. */
    public boolean isDownloaded(int pack, String fileName) {
        // Looks under the same prefixed name that startDownload saved to.
        return quranFile(pack, fileName).exists();
    }

    public void deleteDownload(int pack, String fileName) {
        quranFile(pack, fileName).delete();
    }

    /**
     * Any case of "quran" selects the single-file layout instead of zips.
     */
    private boolean isQuran() {
        return context.getString(R.string.pref_key_current_playlist).equalsIgnoreCase("quran");
    }

    /** The name SoundPlayerService plays a Quran file from. */
    private static String quranFileName(int pack, String fileName) {
        // pack is zero-based, so pack 0 with "005.mp3" gives "pack1s005.mp3".
        return "pack" + (pack + 1) + "s" + fileName;
    }

    private File quranFile(int pack, String fileName) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), quranFileName(pack, fileName));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or an unreadable folder, and both simply fall
        // through to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children go first because File.delete fails on a non-empty folder. Its result is
        // ignored, so failures stay silent.
        file.delete();
    }
}

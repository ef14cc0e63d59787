package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adhelper.FlagChecker;
import util.PackDownloader;
import util.TimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class OwnClassRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void timeLabelsAndSeekConversions() {
        assertEquals("00:00", TimeFormatter.format(-1L));
        assertEquals("01:05", TimeFormatter.format(65_000L));
        assertEquals("1:02:05", TimeFormatter.format(3_725_000L));
        assertEquals("005", TimeFormatter.format(5));
        assertEquals(30_000_000, TimeFormatter.seekPosition(100, 30_000_000));
        assertEquals(0, TimeFormatter.seekPosition(50, 0));
        assertEquals(50, TimeFormatter.progressOf(30_000, 60_000));
        assertEquals(100, TimeFormatter.progressOf(70_000, 60_000));
        assertEquals(0, TimeFormatter.progressOf(5, 0));
        assertEquals(0, TimeFormatter.progressOf(-1, 60_000));
    }

    @Test
    public void packIsExtractedMarkedAndDeleted() throws Exception {
        File zip = new File(app.getCacheDir(), "3.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("3/"));
            out.putNextEntry(new ZipEntry("3/2.mp3"));
            out.write(new byte[] {7, 8});
        }
        File dir = new File(app.getCacheDir(), "music");
        PackDownloader downloader = new PackDownloader(app);
        downloader.extractPack(zip, dir);
        assertEquals(2, Files.readAllBytes(new File(dir, "3/2.mp3").toPath()).length);

        assertFalse(downloader.isDownloaded("3"));
        downloader.markDownloaded("3.zip");
        downloader.markDownloaded("4.zip");
        assertTrue(downloader.isDownloaded("3"));
        downloader.deletePackFile(new File(dir, "3"));
        assertFalse(new File(dir, "3").exists());
        assertFalse(downloader.isDownloaded("3"));
        assertTrue(downloader.isDownloaded("4"));
    }

    @Test
    public void premiumIsOffUntilAPurchaseIsStored() {
        FlagChecker checker = new FlagChecker(app);
        assertFalse(checker.isPremium());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("premiumSubscription", true).commit();
        assertTrue(checker.isPremium());
        assertTrue(FlagChecker.isEnabled("true"));
        assertFalse(FlagChecker.isEnabled("yes"));
        assertFalse(FlagChecker.isEnabled(null));
    }
}

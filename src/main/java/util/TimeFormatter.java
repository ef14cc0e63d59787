package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.Locale;

/** Time labels, seek bar math, chapter numbers and view snapshots. */
public final class TimeFormatter {

    /** A time label: "mm:ss", or "h:mm:ss" from one hour on. Negative values show "00:00". */
    public static String format(long ms) {
        // Negative values clamp to 0. For example, 3725000 ms is 3725 s, which shows as "1:02:05".
        long totalSeconds = Math.max(ms, 0) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        // Below one hour, minutes keep two digits, e.g. 65000 ms gives "01:05".
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** A chapter number padded to three digits, as in the Quran file names: 5 gives "005". */
    public static String format(int n) {
        return String.format(Locale.US, "%03d", n);
    }

    /** The position in ms that a 0 to 100 seek bar progress points at. */
    public static int seekPosition(int progress, int durationMs) {
        // The product is widened to long first, so 100 × 30000000 ms does not overflow int. For
        // example, 50 of 240000 ms gives 120000.
        return (int) ((long) progress * durationMs / 100);
    }

    /** Progress 0 to 100; 0 when nothing is prepared (duration 0, position -1). */
    public static int progressOf(long positionMs, long durationMs) {
        if (durationMs <= 0 || positionMs < 0) {
            return 0;
        }
        // Capped at 100 once the position passes the duration. For example, 90000 of 180000 ms
        // gives 50.
        return (int) Math.min(100, positionMs * 100 / durationMs);
    }

    /** Draws the view into a bitmap of its size. */
    public static Bitmap captureView(View view) {
        // createBitmap throws when the width or height is 0, as it is before layout.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}

/*
 * Starts the launcher activity under Robolectric with native graphics and checks the pack list,
 * skipping ad rows, against pack_names_array in order. It then writes a PNG of the whole window to
 * a path chosen by a system property.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: ContentActivity comes up with MyApplication and lists the packs. It prints what the
 * first screen shows and saves a picture of it (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void contentActivityListsThePackNames() throws IOException {
        // Robolectric must create the app's MyApplication, so its onCreate has run before the
        // activity starts.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // The player service is bound before the activity is built.
        TestHost.bindPlayerService();
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
        // Ads would start a second after onCreate, but a first start has no stored ad consent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ListView list = activity.findViewById(R.id.pack_list);
        ListAdapter adapter = list.getAdapter();
        System.out.println("Title: " + activity.getTitle());
        List<String> packs = new ArrayList<>();
        // getView is called with no recycled view, so each row is inflated fresh and read the same
        // way.
        for (int row = 0; row < adapter.getCount(); row++) {
            View view = adapter.getView(row, null, list);
            TextView title = view.findViewById(R.id.pack_title);
            // A row without pack_title is a native ad row. It is printed from ad_headline and kept
            // out of the compared list.
            if (title == null) {
                System.out.println("  [ad] " + ((TextView) view.findViewById(R.id.ad_headline)).getText());
                continue;
            }
            packs.add(title.getText().toString());
            System.out.println("  " + title.getText() + " " + ((TextView) view.findViewById(R.id.pack_note)).getText());
        }
        // Passes only if every pack name appears once and in resource order, with any number of ad
        // rows between them.
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.pack_names_array)), packs);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, which is nonzero only because setup has laid the
        // window out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Falls back to target/start.png, relative to the working directory, when screenshot.path
        // is not set.
        File out = new File(System.getProperty("screenshot.path", "target/start.png"));
        // getAbsoluteFile keeps the parent non-null even for a bare file name such as "start.png".
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect. compress returns false
            // if encoding fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("Picture: " + out.getAbsolutePath());
    }
}

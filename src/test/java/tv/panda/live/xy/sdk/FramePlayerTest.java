/*
 * Checks that GiftPlayPanelView plays frame files only while selected. Two 4 x 4 PNG frames are
 * written to the cache directory and handed to the view. Which file each draw paints is read from
 * the ShadowCanvas description. While selected, each draw moves on one frame and wraps from the
 * last back to the first. Unselected, it draws none.
 */
package tv.panda.live.xy.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Y4: the frame-file player loops through its frames while selected and plays none otherwise. */
@RunWith(RobolectricTestRunner.class)
public class FramePlayerTest {

    /**
     * Writes a solid-colour 4 x 4 PNG and returns its file. PNG is lossless, so the quality value
     * of 100 has no effect.
     */
    private static File frame(File dir, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The frame file the view draws now and how it is placed (as the canvas tells it), or "" for none. */
    private static String shown(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The description names the drawn bitmap's path. The text after the last '/' is the file
        // name plus its transform, and a description with no '/' means nothing was drawn.
        String drawn = shadowOf(canvas).getDescription();
        return drawn.contains("/") ? drawn.substring(drawn.lastIndexOf('/') + 1) : "";
    }

    @Test
    public void selectedItLoopsThroughItsFramesAndUnselectedPlaysNone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GiftPlayPanelView player = new GiftPlayPanelView(activity);
        // Measuring and laying out at 8 x 8 gives the view a size. A 4-pixel frame drawn at 8
        // pixels shows up as the scale 2.0 in the expected transform.
        player.measure(View.MeasureSpec.makeMeasureSpec(8, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8, View.MeasureSpec.EXACTLY));
        player.layout(0, 0, 8, 8);
        player.setFiles(new File[]{frame(activity.getCacheDir(), "1.png", Color.RED),
                frame(activity.getCacheDir(), "2.png", Color.BLUE)});

        // Files are set, but before selection a draw paints nothing.
        assertEquals("", shown(player));
        player.setSelected(true);
        String scaledToTheView = " transformed by Matrix[pre=[], set={}, post=[scale 2.0 2.0, translate 0.0 0.0]]";
        // Three draws in a row give 1, 2 and 1 again: each draw advances one frame and wraps after
        // the second file.
        assertEquals("1.png" + scaledToTheView, shown(player));
        assertEquals("2.png" + scaledToTheView, shown(player));
        assertEquals("1.png" + scaledToTheView, shown(player));
        player.setSelected(false);
        assertEquals("", shown(player));
    }
}

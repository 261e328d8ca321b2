package tv.panda.live.xy.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;

import tv.panda.live.xy.sdk.experience.RoundProgressBar;
import tv.panda.live.xy.sdk.model.GiftMsgData;

/** Y3: the host's experience ring fills to the share of the level reached, and a level-up flashes the level beside it. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceRingTest {

    @Test
    public void theRingFillsToTheExperienceAndALevelUpFlashesTheLevel() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        RoundProgressBar ring = new RoundProgressBar(activity);
        TextView level = new TextView(activity);
        level.setVisibility(View.INVISIBLE);
        parent.addView(ring, new FrameLayout.LayoutParams(300, 60));
        parent.addView(level);
        activity.setContentView(parent);
        shadowOf(Looper.getMainLooper()).idle();

        ring.animateFromLevels("100", "300", "250");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888));
        ring.draw(canvas);
        // three quarters round (8 px radius and padding, 300 x 60): the top line, the right arc
        // and the bottom line from the right to 25 of the bottom's 41 shares
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals(2, drawn.getLinePaintHistoryCount());
        assertEquals(1, drawn.getArcPaintHistoryCount());
        assertEquals(16 + 268 - 268 * 25 / 41, drawn.getDrawnLine(1).stopX, 0f);

        GiftMsgData gift = new GiftMsgData();
        gift.data.level_now = 2;
        gift.data.level_min = 300;
        gift.data.level_max = 600;
        gift.data.expr_all = 330;
        ring.setProgressBar(gift, 1);
        assertEquals(View.VISIBLE, level.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals(View.INVISIBLE, level.getVisibility());
    }
}

/*
 * Checks how RoundProgressBar draws its share and flashes the level, by reading the drawing calls
 * Robolectric's ShadowCanvas records. The first test puts the ring in a bare activity next to an
 * invisible TextView. It animates the ring between three level values and counts the lines and
 * arcs of one draw. It then passes a GiftMsgData to setProgressBar and watches the TextView show
 * and hide again. The second test mounts XYRoomInfoView from a bundled XYRoomNeedInfoBean, sends a
 * gift through the connected room, and polls draws until the ring is half full.
 */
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

import standin.Session;
import standin.XyEndpoints;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.sdk.experience.RoundProgressBar;
import tv.panda.live.xy.sdk.model.GiftMsgData;
import tv.panda.live.xy.xyRoom.XYRoomInfoView;
import tv.panda.live.xy.xyRoom.XYRoomNeedInfoBean;

/** Y3: the host's experience ring fills to the share of the level reached, also after a socket gift, and a level-up flashes the level beside it. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceRingTest {

    @Test
    public void theRingFillsToTheExperienceAndALevelUpFlashesTheLevel() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        RoundProgressBar ring = new RoundProgressBar(activity);
        TextView level = new TextView(activity);
        // Starts invisible, so the VISIBLE asserted later can only come from the level-up flash.
        level.setVisibility(View.INVISIBLE);
        // The 300 x 60 size matches the bitmap drawn into below, so the line coordinates can be
        // checked against fixed numbers.
        parent.addView(ring, new FrameLayout.LayoutParams(300, 60));
        parent.addView(level);
        activity.setContentView(parent);
        // Runs the pending layout on the main looper so the ring has its size before it animates.
        shadowOf(Looper.getMainLooper()).idle();

        // With 100 and 300 as the bounds and 250 as the experience, the share is (250 - 100) /
        // (300 - 100) = 0.75.
        ring.animateFromLevels("100", "300", "250");
        // Four seconds of looper time lets the fill animation reach its end value before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888));
        ring.draw(canvas);
        // three quarters round (8 px radius and padding, 300 x 60): the top line, the right arc
        // and the bottom line from the right to 25 of the bottom's 41 shares
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals(2, drawn.getLinePaintHistoryCount());
        assertEquals(1, drawn.getArcPaintHistoryCount());
        // This is integer arithmetic: 268 * 25 / 41 = 163, so the line is expected to stop at x =
        // 16 + 268 - 163 = 121. Here 268 is 300 less 16 on each side, and the line runs leftward
        // from x = 284.
        assertEquals(16 + 268 - 268 * 25 / 41, drawn.getDrawnLine(1).stopX, 0f);

        GiftMsgData gift = new GiftMsgData();
        gift.data.level_now = 2;
        gift.data.level_min = 300;
        gift.data.level_max = 600;
        // An experience of 330 within 300..600 is a tenth of the new level. level_now 2 is the
        // level being reached.
        gift.data.expr_all = 330;
        ring.setProgressBar(gift, 1);
        assertEquals(View.VISIBLE, level.getVisibility());
        // After 5.5 seconds the flash is over and the level text is hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals(View.INVISIBLE, level.getVisibility());
    }

    @Test
    public void aSocketGiftMovesTheRingToTheHostsNewExperience() throws Exception {
        // connect() opens the room's socket, so the gift sent below reaches the view as a socket
        // message.
        Room room = new Room("4915", "x4915").connect();
        XyEndpoints.addUser("5915", "添星人", 4);
        XYRoomInfoView view = new XYRoomInfoView(room.activity);
        room.activity.setContentView(view);
        view.setXid(room.xid);
        XYRoomNeedInfoBean bean = new XYRoomNeedInfoBean();
        bean.levelmin = "0";
        bean.levelmax = "1000";
        // Experience 0 with bounds 0..1000 starts the ring empty.
        bean.exp = "0";
        bean.xingYanID = room.xid;
        bean.rid = room.rid;
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putSerializable("XY_ROOM_INFO", bean);
        // The bean travels under the key XY_ROOM_INFO. setXid comes first, so the view knows its
        // room when it binds the data.
        view.setData(bundle);
        RoundProgressBar ring = view.findViewById(R.id.xy_lv_round_progress_bar);

        // the stand-in's level 1 runs 0..1000: 500 is half round, the top line and the right arc
        XyEndpoints.sendGift(room.rid, "5915", "1", 500);
        // Each poll advances the looper 100 ms and draws onto a fresh canvas. That way the counts
        // describe a single draw, not an accumulation.
        Session.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
            ring.draw(canvas);
            ShadowCanvas drawn = shadowOf(canvas);
            // A half ring is drawn as one line plus one 180-degree arc.
            return drawn.getLinePaintHistoryCount() == 1 && drawn.getArcPaintHistoryCount() == 1
                    && drawn.getDrawnArc(0).sweepAngle == 180;
        });
        // Closes the socket connection opened by connect().
        room.close();
    }
}

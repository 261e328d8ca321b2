/*
 * Checks gift combos and the flame strip. The first test assembles a small room view in code: a
 * star value, the experience ring and a GiftContentLayout. It finishes inflation through
 * PaidBarrageTest.inflated, registers gift 7's image, passes a raw gift message to handleMessage,
 * then checks the combo row's sender, gift name and flame strip. The second test subclasses
 * TexturePlayView so its surface is always available and each posted canvas that has a frame drawn
 * on it is counted. It checks that no frames come before startPlayback, that frames come after it,
 * and that they come again after a stop and a restart.
 */
package tv.panda.live.xy.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Session;
import tv.panda.live.biz.bean.gift.GiftImageBean;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.sdk.combo.GiftContentLayout;
import tv.panda.live.xy.sdk.experience.RoundProgressBar;
import tv.panda.live.xy.sdk.experience.TexturePlayView;

/** Y2: a gift combo from a viewer shows as a combo row with the sender and the gift. */
@RunWith(RobolectricTestRunner.class)
public class GiftComboTest {

    @Test
    public void aViewersGiftComboShowsTheSenderAndTheGift() throws Exception {
        Room room = new Room("4911", "x4911");
        FrameLayout roomView = new FrameLayout(room.activity);
        TextView star = new TextView(room.activity);
        star.setId(R.id.txt_host_star_val);
        // The star value starts at "0" and the ring sits in the same parent, so the gift's level
        // fields have views to update.
        star.setText("0");
        RoundProgressBar ring = new RoundProgressBar(room.activity, null);
        ring.setId(R.id.xy_lv_round_progress_bar);
        GiftContentLayout combos = new GiftContentLayout(room.activity, null);
        roomView.addView(star);
        roomView.addView(ring);
        roomView.addView(combos);
        room.activity.setContentView(roomView);
        // The layout is built in code rather than inflated, so onFinishInflate has to be run by
        // hand.
        PaidBarrageTest.inflated(combos);
        combos.setParentView(roomView);
        GiftImageBean rose = new GiftImageBean();
        rose.id = "7";
        rose.effective = 3;
        rose.icons.put("assign", "https://images.example/gift/7.png");
        // The gift list is set before the message arrives, so gift_id 7 in the message can be
        // matched to this bean and its icon.
        combos.setGiftImageList(Collections.singletonList(rose));

        // The message carries combo 3 with cmbtag "3", which the flame assertion below depends on.
        // It also carries level bounds 0..100 with 30 experience for the ring.
        combos.handleMessage("{\"type\":\"gift\",\"from\":{\"rid\":\"5911\",\"nick\":\"送花人\"},"
                + "\"data\":{\"gift_id\":\"7\",\"gift_name\":\"玫瑰\",\"count\":1,\"combo\":3,\"cmbtag\":\"3\",\"level_min\":0,"
                + "\"level_max\":100,\"level_now\":1,\"level_old\":1,\"expr_all\":30}}");
        // The combo row is added asynchronously, so the test waits for its nickname view to exist.
        Session.await(() -> combos.findViewById(R.id.txt_gift_send_nickName) != null);
        assertEquals("送花人", ((TextView) combos.findViewById(R.id.txt_gift_send_nickName)).getText().toString());
        // The gift name is expected with a trailing space after it.
        assertEquals("玫瑰 ", ((TextView) combos.findViewById(R.id.txt_gift_send_giftname)).getText().toString());
        // combo tag 3 plays the flame strip
        assertEquals(View.VISIBLE, combos.findViewById(R.id.xy_combo_flame_play_layout).getVisibility());
    }

    /** The flame strip plays only once started, and plays again when started after a stop. */
    @Test
    public void theFlamePlaysOnlyOnceStartedAndAgainAfterAStop() throws Exception {
        // An AtomicInteger, because the counter is bumped from whichever thread posts the canvas
        // and read from the test thread.
        AtomicInteger frames = new AtomicInteger();
        // The surface the device would give: each canvas posted with a frame drawn on it counts.
        TexturePlayView flame = new TexturePlayView(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean isAvailable() {
                return true;
            }

            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                // Only a canvas whose description shows a bitmap drawn with a matrix counts, so
                // posts that draw no frame are ignored.
                if (shadowOf(canvas).getDescription().contains("transformed by Matrix")) {
                    frames.incrementAndGet();
                }
            }
        };
        // Calls the surface listener by hand with an 8 x 8 size, because no device surface exists
        // here.
        flame.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 8, 8);
        // After 200 ms with no startPlayback, zero frames prove that an available surface alone
        // does not start drawing.
        Thread.sleep(200);
        assertEquals(0, frames.get());
        flame.startPlayback();
        Session.await(() -> frames.get() > 0);
        // Stop, a 100 ms pause for drawing to wind down, then a counter reset. Only frames drawn
        // after the restart can satisfy the next wait.
        flame.stop();
        Thread.sleep(100);
        frames.set(0);
        flame.startPlayback();
        Session.await(() -> frames.get() > 0);
        flame.stop();
    }
}

/*
 * Checks that a gift sent through the room's socket plays its full-screen frames in GiftAnimView.
 * The test registers gift 61 with GiftEndpoints, mounts the view, and fetches the gift list JSON
 * through XYBiz for setGiftResponse. onSessionStarted then makes the view request the effect zip.
 * Once that request is seen and the AsyncTask pool is idle, two frame PNGs are written where the
 * effect's frames are read from. The gift is then sent. The panel, read by reflection from
 * CanvasTextureView, is drawn until a frame file shows, and it has to be effect_61's first frame.
 */
package tv.panda.live.xy.views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.GiftEndpoints;
import standin.Session;
import standin.WebServer;
import standin.XyEndpoints;
import tv.panda.live.biz.bean.gift.GiftImageBean;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.views.GiftAnim.GiftAnimView;
import tv.panda.xingyan.giftanimlib.panel.CanvasTexturePanel;
import tv.panda.xingyan.giftanimlib.view.CanvasTextureView;

/** X17: a gift sent into the room reaches the full-screen gift animation through the room's socket. */
@RunWith(RobolectricTestRunner.class)
public class GiftAnimViewTest {
    /**
     * Kept in a field so tearDown can close the room's connection after the test, including when
     * an assertion fails.
     */
    private Room room;

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void aGiftFromTheSocketPlaysItsFrames() throws Exception {
        room = new Room("4961", "x4961").connect();
        XyEndpoints.addUser("5961", "火箭君", 8);
        // The same colour is used below for the frame files written into the cache.
        GiftEndpoints.addGift("61", "火箭", 0x3366ff, 2, 0);
        GiftAnimView view = new GiftAnimView(room.activity);
        room.activity.setContentView(view);
        view.setXid(room.xid);
        // Full-screen gifts are enabled, so a gift with an effect plays in this view.
        view.setEnableFullScreenGift(true);
        // A one-element array carries the raw JSON out of the callback, because captured locals
        // must be effectively final.
        String[] list = new String[1];
        XYBiz.getInstance().getGifts(room.app, "getGiftList", room.rid, new XYBiz.GiftListCallback() {
            @Override
            public void onSuccess(List<GiftImageBean> giftList, String json) {
                list[0] = json;
            }

            @Override
            public void onFailure(String errno, String errmsg) {
            }
        });
        Session.await(() -> list[0] != null);
        view.setGiftResponse(list[0]);
        view.onSessionStarted(room.rid, "", "", "1.0");
        // The executor is cast to ThreadPoolExecutor to read its active count and queue, which the
        // wait below uses to tell that no AsyncTask is still running.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        WebServer server = WebServer.start();
        // The frames below are written only after the zip was requested and the pool has drained,
        // so no download task is still running while they are written.
        Session.await(() -> !server.requestsTo("/gift/effect_61.zip").isEmpty()
                && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // the effect's frames as a signed download would have left them in the cache
        File frames = new File(room.activity.getCacheDir(), "xy/gifts/effect_61");
        frames.mkdirs();
        for (int i = 0; i < 2; i++) {
            // The frames are named 0.png and 1.png, the names the drawn description is checked
            // against.
            Files.write(new File(frames, i + ".png").toPath(), GiftEndpoints.frame(0x3366ff));
        }

        XyEndpoints.sendGift(room.rid, "5961", "61", 500);
        // giftPanelManager is a private field, so reflection reads it off the texture view found
        // by id.
        Field field = CanvasTextureView.class.getDeclaredField("giftPanelManager");
        field.setAccessible(true);
        CanvasTexturePanel panel = (CanvasTexturePanel) field.get(view.findViewById(R.id.gift_canvas_texture_view));
        String[] drawn = new String[1];
        // Each poll draws the panel onto a fresh canvas, whose description lists the bitmaps drawn
        // in that pass.
        Session.await(() -> {
            Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
            panel.draw(canvas);
            drawn[0] = shadowOf(canvas).getDescription();
            return drawn[0].contains(".png");
        });
        // The description is the failure message, so a wrong frame shows what was drawn. The first
        // frame has to be 0.png.
        assertTrue(drawn[0], drawn[0].contains("effect_61/0.png"));
    }
}

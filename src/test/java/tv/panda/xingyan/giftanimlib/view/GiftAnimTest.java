/*
 * Tests the gift animation view and the finger-guessing overlay under Robolectric, on one shared
 * plain Activity. The first test lets CanvasTextureView fetch gift 7's effect zip from the local
 * server and waits for the AsyncTask pool to go idle. It expects the zip removed and nothing
 * unpacked. It then writes three frames into the cache and drives CanvasTexturePanel by hand, one
 * draw per frame. The overlay tests inflate FingerGuessingBeginLayout, feed it a round as JSON,
 * and step the main looper's clock to walk it from the begin panel to the end panel.
 */
package tv.panda.xingyan.giftanimlib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.GiftEndpoints;
import standin.Session;
import standin.WebServer;
import tv.panda.xingyan.giftanimlib.R;
import tv.panda.xingyan.giftanimlib.model.GiftInfo;
import tv.panda.xingyan.giftanimlib.model.ResultBase;
import tv.panda.xingyan.giftanimlib.panel.CanvasTexturePanel;
import tv.panda.xingyan.giftanimlib.util.JsonUtils;

/** S7 full-screen gift animation with its asset check; S8 the finger-guessing overlay. */
@RunWith(RobolectricTestRunner.class)
public class GiftAnimTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void downloadedAssetIsRefusedAndCachedFramesPlay() throws Exception {
        // Registers gift 7 on the server fixture and takes the gift list JSON, which both the view
        // and the panel below read.
        GiftEndpoints.Gift gift = GiftEndpoints.addGift("7", "火箭", 0xff4000, 3, 0);
        String list = GiftEndpoints.list().toString();
        // The zip and the unpacked frames live under xy/gifts in the cache directory, named after
        // the gift id.
        File zip = new File(activity.getCacheDir(), "xy/gifts/effect_7.zip");
        File frames = new File(activity.getCacheDir(), "xy/gifts/effect_7");

        CanvasTextureView view = new CanvasTextureView(activity);
        view.setGiftResponse(list);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        WebServer server = WebServer.start();
        // Done once the effect path has been requested and the AsyncTask pool has no running or
        // queued task. The download and its check have then finished before the files are
        // inspected.
        Session.await(() -> !server.requestsTo(gift.effectPath()).isEmpty()
                && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // the stand-in can't sign with the maker's key: the zip is deleted and nothing unpacked
        assertFalse(zip.exists());
        assertFalse(frames.exists());

        // frames put in the cache behind the check play once, one per draw, then the panel idles
        frames.mkdirs();
        // Writes frames 0.png to 2.png into the folder the check would have filled.
        for (int i = 0; i < 3; i++) {
            Files.write(new File(frames, i + ".png").toPath(), GiftEndpoints.frame(0xff4000));
        }
        CanvasTexturePanel panel = new CanvasTexturePanel(view);
        // Parses the same list JSON into gift infos, so the panel knows gift 7 and its effect.
        ResultBase<List<GiftInfo>> gifts = JsonUtils.fromJson2(list, new TypeToken<ResultBase<List<GiftInfo>>>() {
        }.getType());
        panel.setGifts(gifts.getData());
        panel.onResume();
        // A gift message for gift 7 starts its effect; the fields are read from the data object.
        panel.receiveGiftMessage(new JSONObject().put("type", "gift").put("data",
                new JSONObject().put("gift_id", "7").put("gift_name", "火箭").put("gift_type", "1").put("cmbact", "1")).toString());
        // Four draws: draws 0 to 2 must show 0.png to 2.png in turn, and the fourth must draw no
        // frame at all.
        for (int i = 0; i < 4; i++) {
            // A fresh canvas for each draw, so each description holds only that draw's calls.
            Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
            panel.draw(canvas);
            String drawn = shadowOf(canvas).getDescription();
            if (i < 3) {
                assertTrue(drawn, drawn.contains("effect_7/" + i + ".png"));
            } else {
                assertFalse(drawn, drawn.contains(".png"));
            }
        }
    }

    /**
     * Builds the overlay, completes its inflation by hand and sets it as content. It then starts a
     * round with host pick 1 and player pick 2, each with the given ret string.
     */
    private FingerGuessingBeginLayout overlay(String hostRet, String playerRet) throws Exception {
        FingerGuessingBeginLayout layout = new FingerGuessingBeginLayout(activity, null);
        layout.onFinishInflate();
        activity.setContentView(layout);
        JSONObject host = new JSONObject().put("nickName", "主播").put("pick", "1").put("ret", hostRet);
        JSONObject player = new JSONObject().put("nickName", "观众").put("pick", "2").put("ret", playerRet);
        layout.showBegin(new JSONObject().put("xid", "9").put("host", host).put("player", player).toString());
        return layout;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void roundPlaysToItsEndPanel() throws Exception {
        FingerGuessingBeginLayout layout = overlay("2", "0");
        // The begin panel is the grandparent of the host name view, and the end panel is the
        // parent of the end background.
        View begin = (View) layout.findViewById(R.id.xy_finger_guessing_host_name).getParent().getParent();
        View end = (View) layout.findViewById(R.id.xy_finger_guessing_end_bg).getParent();
        assertEquals(View.VISIBLE, begin.getVisibility());
        assertEquals("主播", ((TextView) layout.findViewById(R.id.xy_finger_guessing_host_name)).getText().toString());

        // One second of clock time passes before any frame is drawn.
        idleFor(1000);
        // two passes of the 17 common frames, then 5 frames of each side's pick
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        // 17 × 2 + 5 = 39 draws cover the whole play.
        for (int i = 0; i < 39; i++) {
            layout.playView.draw(canvas);
        }
        // each frame draws the host's and the player's picture from the assets
        assertEquals(78, shadowOf(canvas).getDescription().split("Bitmap transformed").length - 1);
        // After 2 more seconds the begin panel hides. After another 0.5 s the end panel shows with
        // the winner, and 3 s after that it hides too.
        idleFor(2000);
        assertEquals(View.INVISIBLE, begin.getVisibility());
        idleFor(500);
        assertEquals(View.VISIBLE, end.getVisibility());
        assertEquals(View.VISIBLE, layout.findViewById(R.id.xy_finger_guessing_winner_layout).getVisibility());
        // With host ret 2 and player ret 0, the winner name shown is the player's.
        assertEquals("观众", ((TextView) layout.findViewById(R.id.xy_finger_guessing_winner_name)).getText().toString());
        idleFor(3000);
        assertEquals(View.INVISIBLE, end.getVisibility());
    }

    @Test
    public void drawShowsNoWinner() throws Exception {
        // Equal ret values (1 and 1) mean no winner: both the winner layout and the winner avatar
        // stay gone.
        FingerGuessingBeginLayout layout = overlay("1", "1");
        assertEquals(View.GONE, layout.findViewById(R.id.xy_finger_guessing_winner_layout).getVisibility());
        assertEquals(View.GONE, layout.findViewById(R.id.xy_fingerguessing_win_avatar).getVisibility());
    }
}

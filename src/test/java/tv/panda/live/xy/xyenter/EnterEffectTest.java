/*
 * Tests of EnterEffectsView, which takes entry RoomMessages through enqueue and returns whether it
 * accepted each one. An effect is registered by id, and a user is linked to it through
 * enterEffect. Its frames are expected in the cache under xy/gifts/<id>/ as 1.png to N.png. A
 * playing effect shows a welcome TextView. Once play ends, getCurrentMsg returns null and the
 * container is INVISIBLE. The mall test checks that a downloaded zip is dropped when its signature
 * check fails, leaving the entry refused.
 */
package tv.panda.live.xy.xyenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import standin.Session;
import standin.WebServer;
import standin.XyEndpoints;
import tv.panda.live.push.message.RoomMessage;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;

/** Y14: a user's room entry is queued and its effect plays from frames already in the cache; one from the mall meets the signature check. */
@RunWith(RobolectricTestRunner.class)
public class EnterEffectTest {

    /**
     * Builds the entry message for user rid in room hostRid from the same enter JSON the room
     * socket would deliver.
     */
    private static RoomMessage entry(String hostRid, String rid) throws Exception {
        RoomMessage message = new RoomMessage();
        message.parse(XyEndpoints.enterMessage(hostRid, rid));
        return message;
    }

    @Test
    public void anEntryWithACachedEffectPlaysAndOneWithoutIsRefused() throws Exception {
        Room room = new Room("4921", "x4921");
        XyEndpoints.addEnterEffect("car4921", "3", 4);
        XyEndpoints.addUser("5921", "开车来的", 12).enterEffect = "car4921";
        XyEndpoints.addUser("5922", "走路来的", 2);
        // Writes the frames directly into the cache, so the effect plays without any download.
        File frames = new File(room.app.getCacheDir(), "xy/gifts/car4921");
        frames.mkdirs();
        // One bundled PNG is copied into every frame file, so only the files' presence and
        // readability matter, not their pictures.
        byte[] png = Files.readAllBytes(new File("src/main/assets/giftico/number_X.png").toPath());
        for (int i = 1; i <= 4; i++) {
            Files.write(new File(frames, i + ".png").toPath(), png);
        }
        EnterEffectsView effects = new EnterEffectsView(room.activity);
        room.activity.setContentView(effects);

        RoomMessage car = entry("4921", "5921");
        // Retried until it returns true, so an early false, before the effect data is in place,
        // does not fail the test.
        Session.await(() -> effects.enqueue(car));
        // User 5922 has no entry effect, so this entry is refused straight away.
        assertFalse(effects.enqueue(entry("4921", "5922")));
        Session.await(() -> effects.findViewById(R.id.tv_xy_pao_ma_deng_content) != null);
        TextView welcome = effects.findViewById(R.id.tv_xy_pao_ma_deng_content);
        // The welcome text is two spaces, the level 12, two spaces, then the nickname followed by
        // " 驾到".
        assertEquals("  12  开车来的 驾到", welcome.getText().toString());

        // Advances the main looper's clock by three seconds so the effect's playback can finish.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Session.await(() -> effects.getCurrentMsg() == null);
        assertEquals(View.INVISIBLE, effects.findViewById(R.id.rl_enter_effect_container).getVisibility());
    }

    /** Frames 1..count of effect id in the cache, as a finished download leaves them. */
    private static void cacheFrames(Room room, String id, int count) throws Exception {
        File frames = new File(room.app.getCacheDir(), "xy/gifts/" + id);
        frames.mkdirs();
        byte[] png = Files.readAllBytes(new File("src/main/assets/giftico/number_X.png").toPath());
        // Frames are numbered from 1, so count 4 gives 1.png, 2.png, 3.png and 4.png.
        for (int i = 1; i <= count; i++) {
            Files.write(new File(frames, i + ".png").toPath(), png);
        }
    }

    @Test
    public void anEffectWithAFrameEntryWithoutNumbersPlaysItsOtherFrames() throws Exception {
        Room room = new Room("4924", "x4924");
        XyEndpoints.addEnterEffect("car4924", "3", 4);
        // Appends a frame entry with only start and end to the frames array of the effect just
        // registered, which is the last one in the list. The entry must still play.
        XyEndpoints.enterEffects.get(XyEndpoints.enterEffects.size() - 1).getJSONObject("effect_control")
                .getJSONArray("frames").put(new JSONObject().put("start", "1").put("end", "4"));
        XyEndpoints.addUser("5924", "半截车", 9).enterEffect = "car4924";
        cacheFrames(room, "car4924", 4);
        EnterEffectsView effects = new EnterEffectsView(room.activity);
        room.activity.setContentView(effects);

        RoomMessage car = entry("4924", "5924");
        Session.await(() -> effects.enqueue(car));
        Session.await(() -> effects.findViewById(R.id.tv_xy_pao_ma_deng_content) != null);
        assertEquals("  9  半截车 驾到", ((TextView) effects.findViewById(R.id.tv_xy_pao_ma_deng_content)).getText().toString());
    }

    @Test
    public void anEffectListedTwiceFirstWithoutIconPlaysWithTheSecondsText() throws Exception {
        Room room = new Room("4925", "x4925");
        XyEndpoints.addEnterEffect("car4925", "3", 4);
        JSONObject listed = XyEndpoints.enterEffects.get(XyEndpoints.enterEffects.size() - 1);
        // The copy is made through a string round trip, so removing "icon" leaves the listed
        // object intact. The copy is inserted at the original's index, so the list holds the copy
        // without an icon first and the full entry after it.
        JSONObject withoutIcon = new JSONObject(listed.toString());
        withoutIcon.remove("icon");
        XyEndpoints.enterEffects.add(XyEndpoints.enterEffects.indexOf(listed), withoutIcon);
        XyEndpoints.addUser("5925", "双牌车", 7).enterEffect = "car4925";
        cacheFrames(room, "car4925", 4);
        EnterEffectsView effects = new EnterEffectsView(room.activity);
        room.activity.setContentView(effects);

        RoomMessage car = entry("4925", "5925");
        Session.await(() -> effects.enqueue(car));
        Session.await(() -> effects.findViewById(R.id.tv_xy_pao_ma_deng_content) != null);
        assertEquals("  7  双牌车 驾到", ((TextView) effects.findViewById(R.id.tv_xy_pao_ma_deng_content)).getText().toString());
    }

    @Test
    public void anEffectFromTheMallIsDownloadedAndRefusedForItsSign() throws Exception {
        Room room = new Room("4923", "x4923");
        XyEndpoints.addEnterEffect("car4923", "3", 4);
        XyEndpoints.addUser("5923", "新车主", 8).enterEffect = "car4923";
        EnterEffectsView effects = new EnterEffectsView(room.activity);
        room.activity.setContentView(effects);

        // the zip is fetched; its md5 is signed with the stand-in's key, not the maker's, so the check drops it
        WebServer mall = WebServer.start();
        // Waits until the effect's zip has been requested from the mall server.
        Session.await(() -> !mall.requestsTo("/enter/car4923.zip").isEmpty());
        // Picks the looper of the thread named "download". get() throws if no such thread exists.
        Looper download = ShadowLooper.getAllLoopers().stream()
                .filter(looper -> "download".equals(looper.getThread().getName())).findFirst().get();
        // Idling that looper runs its queued work now, including the downloaded zip's signature
        // check.
        shadowOf(download).idle();
        // A rejected zip is not left in the cache, and the user's entry is still refused.
        assertFalse(new File(room.app.getCacheDir(), "xy/gifts/car4923.zip").exists());
        assertFalse(effects.enqueue(entry("4923", "5923")));
    }
}

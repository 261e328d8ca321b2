/*
 * Exercises LiveInfoBiz against WebServer and the RoomEndpoints data: gift image config, room base
 * info, the category list followed by a category change, and share config. setUp starts the
 * server, resets the LiveInfoBiz singleton, adds room 1201 with its host and logs that user in.
 * Each callback class extends Heard.Biz and passes what it was given to got(), and result()
 * returns that value to the test. Tests read the server's recorded requests and PreferenceUtils to
 * see what was sent and what was stored.
 */
package tv.panda.live.biz.liveinfo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.Heard;
import standin.RoomEndpoints;
import standin.Session;
import standin.Singletons;
import standin.WebServer;
import tv.panda.live.biz.bean.EnterRoomInfo;
import tv.panda.live.biz.bean.type.LiveTypeInformation;
import tv.panda.statistic.rbistatistics.utils.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class LiveInfoBizTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so the tests can read back the requests the server recorded.
     */
    private WebServer server;

    @Before
    public void setUp() throws Exception {
        server = WebServer.start();
        Singletons.reset(LiveInfoBiz.class, "instance");
        RoomEndpoints.addRoom("1201", "51201", "丁");
        Session.login(context, "1201");
    }

    static class GiftImg extends Heard.Biz implements LiveInfoBiz.GiftImgCallback {
        @Override
        public void onGiftImgLoaded() {
            got(true);
        }
    }

    static class Room extends Heard.Biz implements LiveInfoBiz.RoomInfoCallback {
        @Override
        public void onRoomInfo(EnterRoomInfo enterRoomInfo) {
            got(enterRoomInfo);
        }
    }

    static class Modify extends Heard.Biz implements LiveInfoBiz.ModifyHostCallback {
        @Override
        public void onHostModified() {
            got(true);
        }
    }

    static class Share extends Heard.Biz implements LiveInfoBiz.ShareConfigCallback {
        @Override
        public void onShareConfig(String conf) {
            got(conf);
        }
    }

    static class Types extends Heard.Biz implements LiveInfoBiz.LiveTypeCallback {
        @Override
        public void onLiveTypes(List<LiveTypeInformation> beanList) {
            got(beanList);
        }
    }

    @Test
    public void giftImageConfigIsSavedAndItsSignSentBack() throws Exception {
        GiftImg first = new GiftImg();
        LiveInfoBiz.getInstance().fetchGiftImgConfig(context, "img", first);
        // result() blocks until the callback fires; by then the config body is in preferences and
        // a sign of 40 characters is stored beside it.
        first.result();
        assertEquals(RoomEndpoints.giftImgConf, PreferenceUtils.getString(context, "pd_gift_img_config_key", ""));
        String sign = PreferenceUtils.getString(context, "pd_gift_img_config_sign_key", "");
        assertEquals(40, sign.length());

        GiftImg second = new GiftImg();
        // The second fetch must send the stored sign as the sign parameter of the latest
        // /get_imgresource request, and the stored config must stay the same.
        LiveInfoBiz.getInstance().fetchGiftImgConfig(context, "img", second);
        second.result();
        assertEquals(sign, server.requestsTo("/get_imgresource").get(server.requestsTo("/get_imgresource").size() - 1).param("sign"));
        assertEquals(RoomEndpoints.giftImgConf, PreferenceUtils.getString(context, "pd_gift_img_config_key", ""));
    }

    @Test
    public void roomBaseInfoIsParsed() throws Exception {
        Room room = new Room();
        LiveInfoBiz.getInstance().fetchRoomBaseInfo(context, "room", "1201", room);
        // Fields come from the RoomEndpoints data for 1201: room name is the host nickname with a
        // suffix, and the stream url ends with the room id.
        EnterRoomInfo info = (EnterRoomInfo) room.result();
        assertEquals("1201", info.hostInfo.roomId);
        assertEquals("丁", info.hostInfo.nickname);
        assertEquals("丁的直播间", info.roomInfo.name);
        assertEquals("rtmp://media.example/live/1201", info.videoInfo.streamUrl);
    }

    @Test
    public void categoryListThenChange() throws Exception {
        Types types = new Types();
        LiveInfoBiz.getInstance().fetchCateShow(context, "cate", types);
        @SuppressWarnings("unchecked")
        List<LiveTypeInformation> list = (List<LiveTypeInformation>) types.result();
        // The first category, hwzb, is expanded and has travel as its first subcategory.
        assertEquals("hwzb", list.get(0).liveType.ename);
        assertEquals(1, list.get(0).liveType.expand);
        assertEquals("travel", list.get(0).list.get(0).ename);

        Modify modify = new Modify();
        // The ename of the second top-level category is sent as the new category, after which
        // RoomEndpoints must hold lol for room 1201.
        LiveInfoBiz.getInstance().modifyHostInfo(context, "modify", list.get(1).liveType.ename, modify);
        modify.result();
        assertEquals("lol", RoomEndpoints.rooms.get("1201").cate);
    }

    @Test
    public void shareConfigContent() throws Exception {
        Share share = new Share();
        LiveInfoBiz.getInstance().fetchShareConfig(context, "share", share);
        // The share config reaches the callback as the same string that RoomEndpoints serves.
        assertEquals(RoomEndpoints.shareContent, share.result());
    }
}

/*
 * Checks the failure paths that biz facades share: a rejection from the server, a reply cut off
 * mid-body, and replies that lack required fields. setUp starts WebServer, clears the PkBiz and
 * LiveInfoBiz singletons so each test gets new instances, adds room 1401 and logs its user in, and
 * tearDown restores the Session. Each callback class extends Heard.Biz and reports through got(),
 * and await() blocks until the facade has answered, after which errno and errmsg can be read.
 * Session.override swaps one endpoint's reply for a single test.
 */
package tv.panda.live.biz;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Heard;
import standin.Reply;
import standin.RoomEndpoints;
import standin.Session;
import standin.Singletons;
import standin.WebServer;
import tv.panda.live.biz.bean.EnterRoomInfo;
import tv.panda.live.biz.liveinfo.LiveInfoBiz;
import tv.panda.live.biz.pk.PkBiz;

/** The envelope and error paths every biz facade rests on. */
@RunWith(RobolectricTestRunner.class)
public class PandaBizTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WebServer.start();
        // Resetting the singletons keeps state from an earlier test from carrying over.
        Singletons.reset(PkBiz.class, "instance");
        Singletons.reset(LiveInfoBiz.class, "instance");
        RoomEndpoints.addRoom("1401", "51401", "辛");
        Session.login(context, "1401");
    }

    @After
    public void tearDown() throws Exception {
        Session.restore();
    }

    static class Record extends Heard.Biz implements PkBiz.PkRecordCallback {
        @Override
        public void onRecordLoaded(PkBiz.PkRecordInfo result) {
            got(result);
        }
    }

    static class Room extends Heard.Biz implements LiveInfoBiz.RoomInfoCallback {
        @Override
        public void onRoomInfo(EnterRoomInfo enterRoomInfo) {
            got(enterRoomInfo);
        }
    }

    static class GiftImg extends Heard.Biz implements LiveInfoBiz.GiftImgCallback {
        @Override
        public void onGiftImgLoaded() {
            got(true);
        }
    }

    /**
     * Used by the PK-record cases: issues one fetch and blocks until the callback has answered,
     * whether with a result or an error.
     */
    private Heard.Biz record() throws InterruptedException {
        Record record = new Record();
        PkBiz.getInstance().fetchPkRecord(context, "rec", record);
        return record.await();
    }

    @Test
    public void rejectedRequestGivesTheServersErrnoAndErrmsg() throws Exception {
        Room room = new Room();
        // Room 1499 was never added, so the server rejects it, and its errno and errmsg must reach
        // the callback unchanged.
        LiveInfoBiz.getInstance().fetchRoomBaseInfo(context, "room", "1499", room);
        room.await();
        assertEquals("2", room.errno);
        assertEquals("unknown room 1499", room.errmsg);
    }

    @Test
    public void brokenOffAnswerIsANetworkFailure() throws Exception {
        // A response ended before its body completes must map to NETWORK, not to a parse failure.
        Session.override("api.m.live.example", "/ajax_cmic_pkrecord", req -> Reply.cutOff(new byte[4096]));
        assertEquals(PandaBiz.Error.NETWORK.code(), record().errno);
    }

    @Test
    public void answersWithoutARequiredFieldFailAsUnknown() throws Exception {
        // Two malformed shapes, an ok envelope whose data lacks the record fields and a JSON body
        // with an empty data object, must both map to UNKNOWN.
        Session.override("api.m.live.example", "/ajax_cmic_pkrecord", req -> Reply.ok(new JSONObject().put("list", new JSONArray())));
        assertEquals(PandaBiz.Error.UNKNOWN.code(), record().errno);
        Session.override("api.m.live.example", "/ajax_cmic_pkrecord", req -> Reply.json(new JSONObject().put("data", new JSONObject())));
        assertEquals(PandaBiz.Error.UNKNOWN.code(), record().errno);

        // An empty ok body for the gift image config must also fail as UNKNOWN.
        Session.override("static.api.m.live.example", "/get_imgresource", req -> Reply.ok(""));
        GiftImg gift = new GiftImg();
        LiveInfoBiz.getInstance().fetchGiftImgConfig(context, "img", gift);
        assertEquals(PandaBiz.Error.UNKNOWN.code(), gift.await().errno);
    }
}

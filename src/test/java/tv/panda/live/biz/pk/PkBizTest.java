/*
 * Checks PkBiz's three fetches (the PK record, the PK leaderboard and one room's stage info)
 * against PK results played between rooms on the test web server, with room 1101 logged in. setUp
 * starts the server, clears PkBiz's cached instance, registers three rooms and logs in as 1101.
 * Each callback subclass hands what PkBiz delivers to got(). The test then blocks on result() and
 * casts the value before asserting on it.
 */
package tv.panda.live.biz.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Heard;
import standin.PkEndpoints;
import standin.RoomEndpoints;
import standin.Session;
import standin.Singletons;
import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class PkBizTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WebServer.start();
        // Clearing the "instance" field makes getInstance() build a fresh PkBiz, so nothing cached
        // by an earlier test leaks into this one.
        Singletons.reset(PkBiz.class, "instance");
        RoomEndpoints.addRoom("1101", "51101", "甲");
        RoomEndpoints.addRoom("1102", "51102", "乙");
        RoomEndpoints.addRoom("1103", "51103", "丙");
        Session.login(context, "1101");
    }

    static class Record extends Heard.Biz implements PkBiz.PkRecordCallback {
        @Override
        public void onRecordLoaded(PkBiz.PkRecordInfo result) {
            got(result);
        }
    }

    static class Top extends Heard.Biz implements PkBiz.PkTopCallback {
        @Override
        public void onTopLoaded(PkBiz.PkTopInfo result) {
            got(result);
        }
    }

    static class Stage extends Heard.Biz implements PkBiz.PkJsonCallback {
        @Override
        public void onDataLoaded(JSONObject json) {
            got(json);
        }
    }

    @Test
    public void recordTopAndStageComeFromThePksPlayed() throws Exception {
        // Two PKs involving 1101, with the third argument taken as the winner by the expectations
        // below. 1101 beats 1102 and then loses to 1103, so the record expects 2 played, 1 won and
        // a rate of 1/2, shown as "50%".
        PkEndpoints.play("1101", "1102", "1101");
        PkEndpoints.play("1103", "1101", "1103");

        Record rec = new Record();
        PkBiz.getInstance().fetchPkRecord(context, "rec", rec);
        PkBiz.PkRecordInfo record = (PkBiz.PkRecordInfo) rec.result();
        assertEquals(2, record.playTotal);
        assertEquals(1, record.winTotal);
        assertEquals("50%", record.winRate);
        // The first item is the PK against 1102. Its hostId "51102" comes from that room's
        // registration in setUp, and pkStat is 1 for the win against 0 for the loss in the second
        // item.
        assertEquals("1102", record.items.get(0).rid);
        assertEquals("51102", record.items.get(0).hostId);
        assertEquals(1, record.items.get(0).pkStat);
        assertEquals(0, record.items.get(1).pkStat);

        Top topCallback = new Top();
        PkBiz.getInstance().fetchPkTop(context, "top", topCallback);
        PkBiz.PkTopInfo top = (PkBiz.PkTopInfo) topCallback.result();
        assertEquals(1, top.win);
        assertEquals("甲", top.nickName);
        // top.top is a 1-based rank, so subtracting 1 indexes the logged-in room's own entry in
        // items, which should show its single win.
        PkBiz.PkTopInfo.PkTopItem mine = top.items.get(top.top - 1);
        assertEquals("1101", mine.rid);
        assertEquals(1, mine.win);

        Stage stageCallback = new Stage();
        // Asks for stage type 2 of room 1102. The reply is plain JSON that echoes the room and
        // stage type and carries a "torid" field.
        PkBiz.getInstance().fetchPkStageInfo(context, "1102", 2, "stage", stageCallback);
        JSONObject stage = (JSONObject) stageCallback.result();
        assertEquals("1102", stage.getString("hostid"));
        assertEquals(2, stage.getInt("stage_type"));
        assertNotNull(stage.getString("torid"));
    }
}

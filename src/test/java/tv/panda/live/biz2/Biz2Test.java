/*
 * Runs each biz2 request singleton against the test web server and checks either the parsed model
 * or the server-side state it changed. Every test registers and logs in its own room id, so tests
 * share the server but never each other's rooms. Requests take the test's Session.owner() and a
 * Heard that collects the response model (result() waits for it, model holds it afterwards) and
 * the request id (reqId). Most tests follow one request with a second one, or with a look into the
 * endpoint maps, to show the first took effect.
 */
package tv.panda.live.biz2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.AnchorEndpoints;
import standin.Heard;
import standin.PkEndpoints;
import standin.RoomEndpoints;
import standin.Session;
import standin.WebServer;
import tv.panda.live.biz2.anchorbadge.AnchorBadgeRequest;
import tv.panda.live.biz2.anchorcash.AnchorCashApi;
import tv.panda.live.biz2.anchorguide.AnchorGuideRequest;
import tv.panda.live.biz2.fansnotify.FansNotifyRequest;
import tv.panda.live.biz2.gamepk.GamePkRequest;
import tv.panda.live.biz2.model.Pk.PkCommonModel;
import tv.panda.live.biz2.model.Pk.PkStateModel;
import tv.panda.live.biz2.model.anchorguide.AnchorGuideModel;
import tv.panda.live.biz2.model.anchorguide.AnchorcashConfModel;
import tv.panda.live.biz2.model.anchorguide.AnchorcashGuideModel;
import tv.panda.live.biz2.model.anchorguide.AnchorcashSignModel;
import tv.panda.live.biz2.model.badge.AnchorBadgeAddModel;
import tv.panda.live.biz2.model.badge.AnchorBadgeModel;
import tv.panda.live.biz2.model.fansnotify.FansNotifyModel;
import tv.panda.live.biz2.model.gamepk.GamePKCommandModel;
import tv.panda.live.biz2.model.gamepk.GamePKRecordModel;
import tv.panda.live.biz2.model.gamepk.GamePKSettingModel;
import tv.panda.live.biz2.model.gamepk.GamePkModel;
import tv.panda.live.biz2.model.newanchor.NewAnchorTaskConfigModel;
import tv.panda.live.biz2.model.newanchor.NewAnchorTaskListModel;
import tv.panda.live.biz2.model.quiz.QuizListModel;
import tv.panda.live.biz2.model.quiz.QuizModel;
import tv.panda.live.biz2.model.quiz.QuizTimePickModel;
import tv.panda.live.biz2.model.rank.RankModel;
import tv.panda.live.biz2.model.rank.RankWeekModel;
import tv.panda.live.biz2.model.subscribe.NeedAnchorGuideModel;
import tv.panda.live.biz2.model.welfare.MultiPersonWelfareRecordModel;
import tv.panda.live.biz2.model.welfare.WelfareCommonModel;
import tv.panda.live.biz2.newanchor.NewAnchorTaskApi;
import tv.panda.live.biz2.pk.PkApi;
import tv.panda.live.biz2.quiz.QuizApi;
import tv.panda.live.biz2.randomtitle.RandomTitleApi;
import tv.panda.live.biz2.rank.RankRepository;
import tv.panda.live.biz2.subscribe.SubscribeRepository;
import tv.panda.live.biz2.welfare.WelfareRepository;
import tv.panda.live.net2.NormalModel;
import tv.panda.live.net2.ResponseModel;

/** The biz2 requests (jobs B5-B16) against the stand-in, as the anchor of the room logged in. */
@RunWith(RobolectricTestRunner.class)
public class Biz2Test {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One owner per test instance, passed to every request. Switching the login does not replace
     * it.
     */
    private final Session.Owner owner = Session.owner();

    @Before
    public void setUp() throws Exception {
        WebServer.start();
    }

    /**
     * Registers the room with host id "5"+rid and nickname "主播"+rid, e.g. "2001" gives "52001" and
     * "主播2001". The random title test depends on that nickname.
     */
    private void loginAs(String rid) throws Exception {
        RoomEndpoints.addRoom(rid, "5" + rid, "主播" + rid);
        Session.login(context, rid);
    }

    /**
     * Unwraps a model's JsonElement data as an object. This throws IllegalStateException when the
     * data is an array or null, so use it only for object-shaped replies.
     */
    private static JsonObject data(NormalModel<JsonElement> model) {
        return model.data.getAsJsonObject();
    }

    @Test
    public void newAnchorTasksListUpdateAndConfig() throws Exception {
        loginAs("1501");
        Heard<NewAnchorTaskListModel> list = new Heard<>();
        NewAnchorTaskApi.getInstance().fetchTaskList(owner, list);
        // A new anchor starts with three tasks, fetched under request id "0160", and the third
        // task is not yet done (status 0).
        assertEquals(3, list.result().data.anchorList.size());
        assertEquals("0160", list.reqId);
        assertEquals(0, list.model.data.anchorList.get(2).status);

        // updateTask takes no callback, so the test polls the server's done-task set for the room
        // until "share_room" appears.
        NewAnchorTaskApi.getInstance().updateTask(owner, "share_room");
        Session.await(() -> AnchorEndpoints.doneTasks.getOrDefault("1501", Set.of()).contains("share_room"));
        Heard<NewAnchorTaskListModel> again = new Heard<>();
        NewAnchorTaskApi.getInstance().fetchTaskList(owner, again);
        assertEquals("share_room", again.result().data.anchorList.get(2).key);
        assertEquals(1, again.model.data.anchorList.get(2).status);
        // The API keeps the last fetched list: getAnchorList() returns the very object from the
        // latest fetch, not a copy.
        assertSame(again.model.data.anchorList, NewAnchorTaskApi.getInstance().getAnchorList());

        Heard<NewAnchorTaskConfigModel> config = new Heard<>();
        NewAnchorTaskApi.getInstance().fetchTaskConfig(owner, "1501", config);
        // One finished task gives a "done" count of 1 in the config.
        assertEquals(1, data(config.result()).get("done").getAsInt());
    }

    @Test
    public void subscribeAnchorsThenNoGuide() throws Exception {
        RoomEndpoints.addRoom("1602", "51602", "被关注");
        loginAs("1601");
        Heard<NormalModel<NeedAnchorGuideModel>> guide = new Heard<>();
        SubscribeRepository.getInstance().fetchAnchorGuide(owner, guide);
        // A room that has subscribed to no one is still flagged is_new.
        assertTrue(guide.result().data.is_new);

        Heard<NormalModel<HashMap<String, Integer>>> sub = new Heard<>();
        // Room ids go in as one comma-separated string. 1602 is registered and gets 1, while 1699
        // was never registered and gets 0.
        SubscribeRepository.getInstance().subscribeAnchors(owner, "1602,1699", sub);
        assertEquals(Integer.valueOf(1), sub.result().data.get("1602"));
        assertEquals(Integer.valueOf(0), sub.model.data.get("1699"));

        Heard<NormalModel<NeedAnchorGuideModel>> after = new Heard<>();
        SubscribeRepository.getInstance().fetchAnchorGuide(owner, after);
        // One successful subscription is enough to clear the is_new flag.
        assertFalse(after.result().data.is_new);
    }

    @Test
    public void pkAppliedForIsPendingThenPlayed() throws Exception {
        RoomEndpoints.addRoom("1702", "51702", "对手");
        loginAs("1701");
        Heard<PkCommonModel> open = new Heard<>();
        // "0183" opens room 1701 for PK, which the server shows by listing it in PkEndpoints.open.
        PkApi.getInstance().requestPk(owner, "0183", open);
        open.result();
        assertTrue(PkEndpoints.open.contains("1701"));
        Heard<PkCommonModel> apply = new Heard<>();
        PkApi.getInstance().applyPk(owner, "1702", apply);
        apply.result();
        assertEquals("0187", apply.reqId);

        Heard<PkStateModel> pending = new Heard<>();
        PkApi.getInstance().queryPkState(owner, "1702", pending);
        // Before the opponent answers, 1701 appears as the first applicant on 1702's state.
        assertEquals("1701", data(pending.result()).getAsJsonArray("applicants").get(0).getAsString());

        // The owner stays the same. Switching the login is what makes the following requests act
        // as room 1702.
        Session.login(context, "1702");
        Heard<PkCommonModel> agree = new Heard<>();
        // Answering 1 accepts the application, after which 1702's state names 1701 as its opponent
        // in "torid".
        PkApi.getInstance().respondPk(owner, "1701", 1, agree);
        agree.result();
        Heard<PkStateModel> playing = new Heard<>();
        PkApi.getInstance().queryPkState(owner, "1702", playing);
        assertEquals("1701", data(playing.result()).get("torid").getAsString());

        Heard<PkCommonModel> mark = new Heard<>();
        // markPk sends a raw JSON string. The server appends each mark in order, so the last entry
        // must carry this channel id.
        PkApi.getInstance().markPk(owner, "{\"channelid\":\"c1\",\"type\":\"start\",\"desc\":\"\",\"roomid\":\"1702\",\"plat\":\"android\"}", mark);
        mark.result();
        assertEquals("c1", PkEndpoints.marks.get(PkEndpoints.marks.size() - 1).getString("channelid"));

        Heard<PkCommonModel> quit = new Heard<>();
        // Quitting ends the PK and removes 1701 from the running map.
        PkApi.getInstance().quitPk(owner, "1702", 0, quit);
        assertTrue(data(quit.result()).get("ended").getAsBoolean());
        assertFalse(PkEndpoints.running.containsKey("1701"));
    }

    @Test
    public void badgeAddedIsLoaded() throws Exception {
        loginAs("1801");
        Heard<NormalModel<AnchorBadgeAddModel>> add = new Heard<>();
        // The medal name and its type 2 must come back both from the add reply and from a later
        // load.
        AnchorBadgeRequest.getInstance().addBadge(owner, "铁粉", 2, add);
        assertEquals("铁粉", add.result().data.medal);
        Heard<NormalModel<AnchorBadgeModel>> load = new Heard<>();
        AnchorBadgeRequest.getInstance().loadBadge(owner, load);
        assertEquals("铁粉", load.result().data.medal);
        assertEquals(2, load.model.data.type);
    }

    @Test
    public void hostGuide() throws Exception {
        loginAs("1851");
        Heard<AnchorGuideModel> guide = new Heard<>();
        AnchorGuideRequest.getInstance().loadHostGuide(owner, guide);
        assertEquals("开播指南", guide.result().data.getAsJsonArray().get(0).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void anchorCashSignChangesTheGuide() throws Exception {
        loginAs("1901");
        Heard<AnchorcashGuideModel> before = new Heard<>();
        AnchorCashApi.getInstance().fetchGuide(owner, "1901", before);
        // Before signing, the guide points to "sign". After fetchSign it points to "cash".
        assertEquals("sign", data(before.result()).get("guide").getAsString());
        Heard<AnchorcashSignModel> sign = new Heard<>();
        AnchorCashApi.getInstance().fetchSign(owner, "1901", sign);
        assertTrue(data(sign.result()).get("signed").getAsBoolean());
        Heard<AnchorcashGuideModel> after = new Heard<>();
        AnchorCashApi.getInstance().fetchGuide(owner, "1901", after);
        assertEquals("cash", data(after.result()).get("guide").getAsString());
        Heard<AnchorcashConfModel> conf = new Heard<>();
        AnchorCashApi.getInstance().fetchConf(owner, conf);
        // Only a lower bound is asserted for the signed count.
        assertTrue(data(conf.result()).get("signed").getAsInt() >= 1);
    }

    @Test
    public void randomTitlesOfTheRoom() throws Exception {
        loginAs("2001");
        Heard<NormalModel<ArrayList<String>>> titles = new Heard<>();
        RandomTitleApi.getInstance().fetchRandomTitles(owner, "2001", titles);
        assertTrue(titles.result().data.contains("主播2001的直播间"));
    }

    @Test
    public void welfareWinnersComeFromTheGiftsSent() throws Exception {
        loginAs("2101");
        Heard<WelfareCommonModel> start = new Heard<>();
        // The first argument "口红" is the prize and "g7" the gift id. The two viewers below each
        // send 10 of that gift.
        WelfareRepository.getInstance().startWelfare(owner, "口红", "1", "g7", "棒棒糖", "1", "0", "example", "1", start);
        start.result();
        RoomEndpoints.recordGift("2101", "v1", "甲粉", "g7", 10);
        RoomEndpoints.recordGift("2101", "v2", "乙粉", "g7", 10);
        // The records are read only after a pause of over a second, and the expected single winner
        // depends on that pause.
        Thread.sleep(1100);
        Heard<NormalModel<MultiPersonWelfareRecordModel>> records = new Heard<>();
        WelfareRepository.getInstance().loadWinRecords(owner, 1, 10, records);
        // One winner in total, the first sender 甲粉, with the prize name taken from startWelfare.
        assertEquals(1, records.result().data.total);
        assertEquals("甲粉", records.model.data.list.get(0).nickName);
        assertEquals("口红", records.model.data.list.get(0).gift);
    }

    @Test
    public void quizCreatedIsListedAndEnded() throws Exception {
        loginAs("2201");
        Heard<ResponseModel> create = new Heard<>();
        QuizApi.getInstance().createQuiz(owner, "红方", "蓝方", "谁赢", 0, create);
        create.result();
        Heard<QuizListModel> list = new Heard<>();
        QuizApi.getInstance().fetchQuizList(owner, 1, list);
        JsonObject quiz = data(list.result()).getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("谁赢", quiz.get("name").getAsString());
        // Options keep argument order, so index 1 is the second option, "蓝方".
        assertEquals("蓝方", quiz.getAsJsonArray("option").get(1).getAsString());

        Heard<QuizModel> going = new Heard<>();
        QuizApi.getInstance().fetchGoingQuiz(owner, going);
        assertEquals(quiz.get("id"), data(going.result()).get("id"));
        Heard<ResponseModel> edit = new Heard<>();
        // Ending the quiz with a winning option leaves no going quiz. The reply's data may then be
        // Java null or a JSON null, and both are accepted.
        QuizApi.getInstance().editQuiz(owner, quiz.get("id").getAsString(), "end", "红方", edit);
        edit.result();
        Heard<QuizModel> none = new Heard<>();
        QuizApi.getInstance().fetchGoingQuiz(owner, none);
        assertTrue(none.result().data == null || none.model.data.isJsonNull());

        Heard<QuizTimePickModel> times = new Heard<>();
        QuizApi.getInstance().fetchTimePick(owner, times);
        assertEquals(60, times.result().data.getAsJsonArray().get(0).getAsInt());
    }

    @Test
    public void ranksComeFromTheGiftsRecorded() throws Exception {
        loginAs("2301");
        // Room 2301 receives v1 50+30=80 and v2 70. That puts v1 first with 80 in the week rank
        // and v2 second with 70 in the total rank, while the day sums 150 from 2 distinct senders.
        RoomEndpoints.recordGift("2301", "v1", "甲粉", "g1", 50);
        RoomEndpoints.recordGift("2301", "v2", "乙粉", "g1", 70);
        RoomEndpoints.recordGift("2301", "v1", "甲粉", "g2", 30);
        Heard<RankWeekModel> week = new Heard<>();
        RankRepository.getInstance().loadWeekRank(owner, "2301", week);
        JsonObject first = week.result().data.getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("v1", first.get("xid").getAsString());
        assertEquals(80, first.get("score").getAsInt());
        Heard<RankWeekModel> total = new Heard<>();
        RankRepository.getInstance().loadTotalRank(owner, "2301", total);
        assertEquals(70, total.result().data.getAsJsonArray().get(1).getAsJsonObject().get("score").getAsInt());

        // Locale.US keeps the digits ASCII whatever the default locale is. The same day is passed
        // as both start and end.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Heard<RankModel> daily = new Heard<>();
        RankRepository.getInstance().loadDailyRank(owner, today, today, daily);
        JsonObject day = daily.result().data.getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(150, day.get("gift").getAsInt());
        assertEquals(2, day.get("senders").getAsInt());
    }

    @Test
    public void gamePkAppliedAnsweredEndedAndRecorded() throws Exception {
        RoomEndpoints.addRoom("2402", "52402", "对手");
        loginAs("2401");
        Heard<GamePKCommandModel> apply = new Heard<>();
        // This applyPk takes the opponent id as an int, unlike PkApi's string.
        GamePkRequest.getInstance().applyPk(owner, 2402, apply);
        assertTrue(apply.result().data);
        Heard<GamePkModel> pending = new Heard<>();
        GamePkRequest.getInstance().loadPkInfo(owner, "2402", pending);
        assertEquals("2401", data(pending.result()).getAsJsonArray("applicants").get(0).getAsString());

        Session.login(context, "2402");
        Heard<GamePKCommandModel> agree = new Heard<>();
        // The answer "1" is a string here and is sent under request id "0229".
        GamePkRequest.getInstance().respondPk(owner, "2401", "1", agree);
        assertTrue(agree.result().data);
        assertEquals("0229", agree.reqId);
        // Only 2401 receives gifts during the PK, so its record is expected to show result 1.
        RoomEndpoints.recordGift("2401", "v9", "粉丝", "g1", 100);
        Heard<GamePKCommandModel> end = new Heard<>();
        // cancelPk with null ends the running PK, under request id "0224".
        GamePkRequest.getInstance().cancelPk(owner, null, end);
        assertTrue(end.result().data);
        assertEquals("0224", end.reqId);

        Heard<GamePKRecordModel> record = new Heard<>();
        GamePkRequest.getInstance().loadRecord(owner, "2401", record);
        assertEquals(1, record.result().data.getAsJsonArray().get(0).getAsJsonObject().get("result").getAsInt());
        Heard<GamePKSettingModel> level = new Heard<>();
        GamePkRequest.getInstance().updatePkLevel(owner, "3", level);
        assertEquals("3", data(level.result()).get("level").getAsString());
    }

    @Test
    public void fansCallInReachesTheSubscribers() throws Exception {
        // Adds one subscription entry linking 2502 and 2501 before the call-in, so the expected
        // count of 1 comes from this single entry.
        AnchorEndpoints.subscriptions.computeIfAbsent("2502", k -> ConcurrentHashMap.newKeySet()).add("2501");
        loginAs("2501");
        Heard<NormalModel<FansNotifyModel>> callIn = new Heard<>();
        FansNotifyRequest.getInstance().sendCallIn(owner, "开播啦", callIn);
        assertEquals("开播啦", callIn.result().data.content);
        assertEquals(1, callIn.model.data.count);
    }
}

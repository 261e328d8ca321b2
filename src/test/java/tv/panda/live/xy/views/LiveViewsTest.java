/*
 * Exercises views of the vertical live room one at a time under Robolectric, each test building
 * its view on a plain activity and driving it by clicks, seek bar moves or direct calls. setUp
 * starts the local web server, registers room 10002, resets and logs in the app session, and then
 * sets the room id and a non-empty pt time that later server calls read. Server-side state lives
 * in the static maps of StreamEndpoints, which tests seed before acting and read afterwards to
 * check what the views sent. Network answers arrive off the calling thread, so checks on them wait
 * with await instead of asserting at once.
 */
package tv.panda.live.xy.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Session.await;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.LoginEndpoints;
import standin.RoomEndpoints;
import standin.Session;
import standin.Singletons;
import standin.StreamEndpoints;
import standin.WebServer;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.broadcast.R;
import tv.panda.live.util.GpsPrefs;
import tv.panda.live.xy.guard.room.GuardMsg;
import tv.panda.live.xy.guard.room.MsgType;
import tv.panda.live.push.message.CounterData;
import tv.panda.live.xy.views.Pao.PaoView;
import tv.panda.live.xy.views.Sunshine.SunshineView;
import tv.panda.live.xy.xueba.QuizRuleDialog;
import tv.panda.live.xy.views.ActivityHongBao.ActivityEntranceView;
import tv.panda.live.xy.views.Agreement.AgreementView;
import tv.panda.live.xy.views.BeautySetting.BeautySettingListener;
import tv.panda.live.xy.views.BeautySetting.BeautySettingView;
import tv.panda.live.xy.views.ErrorStream.ErrorStreamView;
import tv.panda.live.xy.views.StreamEnd.StreamEndView;
import tv.panda.live.xy.views.label.AnchorLabelDialog;
import tv.panda.session.AppSession;

/** X2, X7-X9, X19, X21, X24 and Y13 (a guard message on the marquee): the views of the vertical live room, each from its own start. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewsTest {
    /**
     * Room id shared by the room registration, the login and the keys of every StreamEndpoints map
     * these tests read.
     */
    private static final String RID = "10002";
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        WebServer.start();
        LoginEndpoints.reset();
        RoomEndpoints.addRoom(RID, "20002", "星主播");
        // Resets AppSession's instance field before the login, so a session left by an earlier
        // test is not reused here.
        Singletons.reset(AppSession.class, "instance");
        Session.login(app, RID);
        AppSession.getInstance().getUserInfo().rid = RID;
        // Push-address requests need a pt time; errorViewRetriesWithANewPushUrl blanks it to get
        // the server's 403 answer.
        AppSession.getInstance().getAuth().ptTime = "1500000000";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs one stream auth request and blocks until its success callback; the tests then check the
     * agreement flag it leaves on AppSession, not the callback's arguments.
     */
    private void streamAuth() throws Exception {
        boolean[] done = new boolean[1];
        AppSession.getInstance().requestStreamAuth(app, new AppSession.StreamCallback() {
            @Override
            public void onSuccess(boolean isContinue, String rid, String authUrl) {
                done[0] = true;
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
        await(() -> done[0]);
    }

    @Test
    public void agreementFromStreamAuthIsAcceptedOnce() throws Exception {
        // Start with the room not yet agreed, so the first stream auth answer carries the
        // agreement.
        StreamEndpoints.agreed.remove(RID);
        boolean[] done = new boolean[1];
        // A full login must complete before the first stream auth is requested.
        AppSession.getInstance().login(app, "xyhost", "pass123", "86", new AppSession.LoginCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
        await(() -> done[0]);
        streamAuth();
        assertTrue(AppSession.getInstance().isShowAgreement());
        // accepted on another device: the next stream auth answer carries no agreement
        StreamEndpoints.agreed.add(RID);
        streamAuth();
        assertFalse(AppSession.getInstance().isShowAgreement());
        // Removing the mark brings the agreement back, so the view built below has one to show.
        StreamEndpoints.agreed.remove(RID);
        streamAuth();
        assertTrue(AppSession.getInstance().isShowAgreement());

        AgreementView view = new AgreementView(activity);
        assertEquals(StreamEndpoints.AGREEMENT_TITLE, ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("开播即表示同意直播规范", ((TextView) view.findViewById(R.id.content)).getText().toString().trim());
        boolean[] agreed = new boolean[1];
        view.setAgreementListener(() -> agreed[0] = true);
        // The listener fires asynchronously; by then the server has recorded the room as agreed
        // and the session flag is clear.
        view.findViewById(R.id.agree).performClick();
        await(() -> agreed[0]);
        assertTrue(StreamEndpoints.agreed.contains(RID));
        assertFalse(AppSession.getInstance().isShowAgreement());

        streamAuth();
        assertFalse(AppSession.getInstance().isShowAgreement());
        // With no agreement pending, a new AgreementView inflates no children.
        assertEquals(0, new AgreementView(activity).getChildCount());
    }

    @Test
    public void beautyLevelsGoToTheListenerAndAreStored() {
        List<Float> whiteness = new ArrayList<>();
        BeautySettingView view = new BeautySettingView(activity, null);
        view.setBeautySettingListener(new BeautySettingListener() {
            @Override
            public void setWhitenessLevel(float whitenessLevel) {
                whiteness.add(whitenessLevel);
            }

            @Override
            public void setRuddyLevel(float ruddyLevel) {
            }

            @Override
            public void setSmoothLevel(float smoothLevel) {
            }

            @Override
            public void setEyeLevel(float eyeLevel) {
            }

            @Override
            public void setFaceLevel(float faceLevel) {
            }

            @Override
            public void setJawLevel(float jawLevel) {
            }

            @Override
            public void onPanelClick() {
            }
        });
        ((SeekBar) view.findViewById(R.id.beautyface_seekbar_first)).setProgress(70);
        // Moving the first seek bar to 70 reaches the listener as 0.7 whiteness and is stored in
        // GpsPrefs, and a fresh view starts from that stored progress.
        assertEquals(0.7f, whiteness.get(0), 1e-6);
        assertEquals(70, GpsPrefs.getWhitenessProgress());
        assertEquals(70, ((SeekBar) new BeautySettingView(activity, null).findViewById(R.id.beautyface_seekbar_first)).getProgress());
    }

    @Test
    public void errorViewRetriesWithANewPushUrl() throws Exception {
        ErrorStreamView view = new ErrorStreamView(activity);
        List<String> urls = new ArrayList<>();
        view.setErrorViewListener(urls::add);
        // Each tap on reconnect requests a fresh push address; the listener gets the rtmp URL
        // built from the room id and the latest token.
        view.findViewById(R.id.btn_xy_view_error_stream_reconnect).performClick();
        await(() -> urls.size() == 1);
        assertEquals("rtmp://publish-a.example/live/" + RID + "?token=" + StreamEndpoints.pushTokens.get(RID), urls.get(0));
        view.findViewById(R.id.btn_xy_view_error_stream_reconnect).performClick();
        await(() -> urls.size() == 2);
        // Two retries must yield different URLs, so the token changes between requests.
        assertNotEquals(urls.get(0), urls.get(1));

        // An empty pt time makes the server refuse with 403; the view shows the server's message
        // as a toast and does not call the listener, so the URL count stays at two.
        AppSession.getInstance().getAuth().ptTime = "";
        view.findViewById(R.id.btn_xy_view_error_stream_reconnect).performClick();
        await(() -> "rid and pt_time of the room are required（错误码 403）".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, urls.size());
    }

    @Test
    public void endPageLoadsAndItsBackRestartsTheRoom() {
        StreamEndView view = new StreamEndView(activity);
        List<Integer> messages = new ArrayList<>();
        // Collects the what of each message the view sends to this handler.
        view.setHandler(new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what)));
        view.loadUrl("https://m.stream-host.example/liveEnd.html");
        WebView web = view.findViewById(R.id.webview);
        assertEquals("https://m.stream-host.example/liveEnd.html", shadowOf(web).getLastLoadedUrl());
        view.findViewById(R.id.back).performClick();
        // The back tap posts its message rather than handling it inline, so the main looper is run
        // before checking; exactly one message, 1200, must arrive.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1200), messages);
    }

    @Test
    public void redPacketIsGrabbedOnceFromTheEntrance() throws Exception {
        // Seeds the packet state: current 12345 of stepmax 20000, exp 9999, group g1.
        StreamEndpoints.luck.put(RID, new org.json.JSONObject().put("current", 12345).put("stepmax", 20000).put("exp", 9999).put("group", "g1"));
        ActivityEntranceView entrance = new ActivityEntranceView(activity);
        XYBiz.PacketInfo info = new XYBiz.PacketInfo();
        info.activityState = 1;
        info.entranceState = 1;
        entrance.setPacketInfo(info);
        // Server handle used to count /luck/packet requests made before polling starts.
        WebServer server = WebServer.start();
        int checks = server.requestsTo("/luck/packet").size();
        entrance.startHongbaoCheck();
        TextView progress = entrance.findViewById(R.id.tv_hongbao_exp_progress);
        // Progress is shown in units of ten thousand: 12345 as 1.2W and 20000 as 2W.
        await(() -> "1.2W/2W".equals(progress.getText().toString()));
        assertEquals("9999", ((TextView) entrance.findViewById(R.id.tv_hongbao_exp)).getText().toString());
        entrance.stopPolling();
        // At least one packet request must have reached the server since checks was taken.
        await(() -> server.requestsTo("/luck/packet").size() > checks);

        // Makes the next grab for this room win 88 coins.
        StreamEndpoints.packetWon(RID, 88);
        entrance.showDialogForGroup("g1");
        // The dialog is shown through the main looper, so it is run before fetching the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Once the grab answer arrives the coin count shows 88 and the grab panel is hidden.
        dialog.findViewById(R.id.iv_hb_rob).performClick();
        TextView coins = dialog.findViewById(R.id.tv_hb_maobi_number);
        await(() -> coins.getText().toString().equals("抢到  88  猫币"));
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_hb_rob_hb).getVisibility());
    }

    @Test
    public void promotionPopupLoadsItsPage() {
        AnchorLabelDialog pop = new AnchorLabelDialog(activity);
        pop.showDialog();
        // loadUrl on the popup puts the page into its WebView, checked through the shadow's last
        // loaded URL.
        pop.loadUrl("https://m.app.example/recordGifts.html");
        WebView web = pop.findViewById(R.id.webview);
        assertEquals("https://m.app.example/recordGifts.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void quizIsAnsweredOnceAndTheResultShown() throws Exception {
        // Question q7 with score 5, correct answer B and two options; option index 1 is "B 竹子".
        StreamEndpoints.addQuestion("q7", "熊猫的主食是？", 5, "B", "A 苹果", "B 竹子");
        new QuizRuleDialog(activity, "q7", "https://images.example/quiz.png").show();
        // Each step is a new dialog: the rule dialog's start opens the prepare dialog, whose start
        // opens the doing dialog, so getLatestDialog fetches them in turn.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_xy_quiz_rule_start).performClick();
        Dialog prepare = ShadowDialog.getLatestDialog();
        prepare.findViewById(R.id.iv_xy_xb_start_test).performClick();
        Dialog doing = ShadowDialog.getLatestDialog();
        TextView title = doing.findViewById(R.id.tv_xy_xb_doing_tile);
        // The question text is loaded from the server, so the title is awaited.
        await(() -> "熊猫的主食是？".equals(title.getText().toString()));
        assertEquals("5分", ((TextView) doing.findViewById(R.id.tv_xy_xb_doing_score)).getText().toString());
        RecyclerView options = doing.findViewById(R.id.rv_xy_xb_doing_list);
        // A RecyclerView only creates view holders once laid out; without measure and layout
        // findViewHolderForAdapterPosition returns null.
        options.measure(0, 0);
        options.layout(0, 0, 480, 800);
        // Picks option 1, answer B, then submits.
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        doing.findViewById(R.id.iv_xy_xb_doing_submit).performClick();
        // Submitting dismisses the doing dialog at once, while the answer card dialog appears only
        // after the server answers.
        assertFalse(doing.isShowing());
        await(() -> ShadowDialog.getLatestDialog() != doing);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.iv_xy_xb_answer_card) != null);
        // The server stores the answer under the key made of the room id, a space and the question
        // id.
        assertEquals("B", StreamEndpoints.answers.get(RID + " q7"));
    }

    @Test
    public void guardPurchaseRunsAcrossTheMarquee() {
        PaoView pao = new PaoView(activity);
        // The marquee is attached to the activity before scrolling starts.
        activity.setContentView(pao);
        GuardMsg msg = new GuardMsg();
        msg.type = MsgType.GUARD_BUY_MONTH;
        msg.nickName = "小明";
        msg.rid = "60002";
        // A month guard purchase puts the buyer's nickname and the guard text into the marquee's
        // fields once the main looper runs.
        pao.startScroll(msg, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小明", ((TextView) pao.findViewById(R.id.guardBuy2)).getText().toString());
        assertEquals("成为了主播的守护", ((TextView) pao.findViewById(R.id.guardBuy3)).getText().toString());
    }

    @Test
    public void sunshineShowsItsProgressAndHandsOnItsLink() {
        SunshineView sunshine = new SunshineView(activity);
        activity.setContentView(sunshine);
        List<Message> sent = new ArrayList<>();
        sunshine.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message, because the looper recycles the original after handleMessage
                // returns.
                sent.add(Message.obtain(msg));
            }
        });
        CounterData info = new CounterData();
        info.count = 3;
        info.exp = 100;
        info.gift = 300;
        info.time = 150;
        // count 3, exp 100, gift 300 and time 150 must show as progress 25.
        sunshine.setSunshine(info);
        assertEquals(25, ((ProgressBar) sunshine.findViewById(R.id.iv_sunshine_progressbar)).getProgress());
        // Without a link URL a tap on the image sends nothing.
        sunshine.findViewById(R.id.iv_sunshine_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent.isEmpty());
        sunshine.setLinkUrl("https://m.stream.example/sunshine.html");
        // With a link set, the tap sends message 1302 carrying the URL under the key "url".
        sunshine.findViewById(R.id.iv_sunshine_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1302, sent.get(0).what);
        assertEquals("https://m.stream.example/sunshine.html", sent.get(0).getData().getString("url"));
    }
}

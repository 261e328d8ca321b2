/*
 * Drives the vertical live room under Robolectric, from the xyhost login through going live to the
 * end page, and on to the widgets the room hosts. Results are read from what the server records
 * per room (stream states, push tokens, covers, sessions) and from the last KSYStreamer created.
 * open logs in and accepts the agreement; startLive presses start and waits for the server's
 * connect state. setUp and tearDown clear the per-room records and singletons so each test starts
 * alike. Taps go through tap or lastClickReset first, so FastClickUtil does not drop a tap that
 * comes too soon after another.
 */
package tv.panda.live.xy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Session.await;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ksyun.media.streamer.kit.KSYStreamer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import standin.AssistEndpoints;
import standin.ChatEndpoints;
import standin.GiftEndpoints;
import standin.GuessingEndpoints;
import standin.LiveRoomEndpoints;
import standin.LoginEndpoints;
import standin.RoomInfoEndpoints;
import standin.Singletons;
import standin.SocketServer;
import standin.StreamEndpoints;
import standin.WebServer;
import standin.XyEndpoints;
import standin.XyEventEndpoints;
import tv.panda.live.biz.bean.StreamConfig;
import tv.panda.live.broadcast.R;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.live.sticker.StickerManager;
import tv.panda.live.login.LoginActivity;
import tv.panda.live.login.LoginActivityTest;
import tv.panda.live.util.FastClickUtil;
import tv.panda.live.util.GpsPrefs;
import tv.panda.live.xy.Rows;
import tv.panda.live.xy.fans.FansDialog;
import tv.panda.live.xy.guard.guardlist.GuardListDialog;
import tv.panda.live.xy.manager.RoomManagerDialog;
import tv.panda.live.xy.view.card.newcard.AnchorCard;
import tv.panda.live.xy.view.card.newcard.UserInfoCard;
import tv.panda.live.xy.views.ad.AdWebDialog;
import tv.panda.live.xy.views.label.AnchorLabelDialog;
import tv.panda.live.xy.xueba.QuizRuleDialog;
import tv.panda.live.xy.xygrank.XYRankAdapter;
import tv.panda.live.xy.xylove.XYLoveDialog;
import tv.panda.live.xy.xylove.XYLoveNotifyDialog;
import tv.panda.live.xy.xylove.XYLoveTaskFragment;
import tv.panda.live.xy.xyonline.RankAdapter;
import tv.panda.session.AppSession;

/**
 * X1, X4, X6, X8: the vertical live room from the xyhost login to the end page, its cover, controls and error retry;
 * and the walks from that login to each widget the room hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamActivityTest {
    /**
     * The room that the xyhost login leads to, and the key under which every server-side record of
     * this class is kept.
     */
    private static final String RID = "10002";
    private final Application app = RuntimeEnvironment.getApplication();
    /** The live room a test opened: it ends with the test, so none of its threads reaches the next. */
    private ActivityController<StreamActivity> live;

    /**
     * Clearing agreed for the room makes the agreement show again, which open asserts. Resetting
     * the EventBus default instance keeps subscribers registered by an earlier test's activity
     * from receiving this test's events.
     */
    @Before
    public void setUp() throws Exception {
        WebServer.start();
        LoginEndpoints.reset();
        StreamEndpoints.agreed.remove(RID);
        LiveRoomEndpoints.streamStates.clear();
        Singletons.reset(AppSession.class, "instance");
        Singletons.reset(NetImpl.class, "instance");
        Singletons.reset(EventBus.class, "defaultInstance");
        lastClickReset();
    }

    /** The xyhost login on the login screen opens the live room; the agreement is accepted there. */
    private StreamActivity open() throws Exception {
        // Camera and microphone are granted before the room opens, so no permission request stands
        // between login and the prepare screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivityTest.typeAndLogin(login, "xyhost", "pass123");
        Intent[] next = new Intent[1];
        // The one-element array carries the started intent out of the lambda, which can only
        // capture effectively final locals; the wait ends at the first activity started.
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent intent = next[0];
        assertEquals(StreamActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept in live so tearDown, or a test, can take the room through pause,
        // stop and destroy.
        live = Robolectric.buildActivity(StreamActivity.class, intent).setup();
        StreamActivity activity = live.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.agreement_view).getVisibility());
        activity.findViewById(R.id.agree).performClick();
        // Accepting the agreement leads to the prepare screen; the test waits for it to show.
        await(() -> activity.findViewById(R.id.prepare_stream_view).getVisibility() == View.VISIBLE);
        return activity;
    }

    private void startLive(StreamActivity activity) throws Exception {
        activity.findViewById(R.id.btn_start_record_xy_prepare).performClick();
        // The server records connect only once the stream has started, so waiting on that state,
        // not a view, ties the start to the server.
        await(() -> "connect".equals(LiveRoomEndpoints.streamStates.get(RID)));
        assertEquals(View.VISIBLE, activity.streamingView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.prepare_stream_view).getVisibility());
    }

    @Test
    public void xyhostGoesLiveAndEndsOnTheEndPage() throws Exception {
        StreamActivity activity = open();
        startLive(activity);
        // The streamer pushes to the URL built from the room and the token the server issued for
        // this start.
        assertEquals(pushUrl(), KSYStreamer.last.url);
        assertTrue(KSYStreamer.last.streaming);

        activity.onBackPressed();
        // Back during a live opens an exit dialog; its OK ends the stream, which the server
        // records as disconnect.
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.button_ok).performClick();
        await(() -> "disconnect".equals(LiveRoomEndpoints.streamStates.get(RID)));
        assertEquals(View.VISIBLE, activity.streamEndView.getVisibility());
        WebView web = activity.streamEndView.findViewById(R.id.webview);
        // The end page's web view loads the live-end page.
        assertEquals("https://m.stream-host.example/liveEnd.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void coverFromTheAlbumIsCroppedUploadedAndPutUpForReview() throws Exception {
        StreamActivity activity = open();
        // The cover opens a picker pop-up, and its album button asks for an image with ACTION_PICK
        // for a result.
        activity.findViewById(R.id.iv_live_cover).performClick();
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.btn_get_img_from_album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // a GIF is refused before any cropping
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("cover.gif")));
        // picture writes the same PNG data whatever the name. The GIF and the PNG therefore differ
        // only in their file names, and the GIF gets the unsupported toast and no crop dialog.
        assertEquals(app.getString(R.string.pl_libxy_get_image_notify_un_support_failed), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("cover.png")));
        Dialog crop = ShadowDialog.getLatestDialog();
        // The crop dialog shows a progress bar while it loads the image; OK is pressed only once
        // that bar has gone.
        await(() -> crop.findViewById(R.id.progressBar_crop).getVisibility() == View.GONE);
        crop.findViewById(R.id.tv_crop_ok).performClick();
        await(() -> StreamEndpoints.covers.containsKey(RID));
        // The uploaded cover is stored with status 0 (under review), and the success toast
        // follows.
        assertEquals(0, StreamEndpoints.covers.get(RID).getInt("status"));
        await(() -> app.getString(R.string.pl_libxy_photo_upload_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String pushUrl() {
        // Built from the room and the current token. After a retry it must match the new token,
        // not the first.
        return "rtmp://publish-a.example/live/" + RID + "?token=" + StreamEndpoints.pushTokens.get(RID);
    }

    private Uri picture(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 640×360 ARGB bitmap compressed to PNG at quality 100 gives a real image file for
            // the album result.
            Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void flashBeautyAndMoreMenuControlTheLive() throws Exception {
        StreamActivity activity = open();
        startLive(activity);
        // The streamer is kept before the taps, so each change below is read from the same object.
        KSYStreamer publisher = KSYStreamer.last;
        lastClickReset();
        activity.findViewById(R.id.ib_xy_bottom_switch_flashlight).performClick();
        // The flashlight button turns the streamer's torch on.
        assertTrue(publisher.torch);

        lastClickReset();
        activity.findViewById(R.id.ib_xy_bottom_beauty).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.beauty_setting_view).getVisibility());
        ((SeekBar) activity.findViewById(R.id.beautyface_seekbar_first)).setProgress(35);
        assertEquals(35, GpsPrefs.getWhitenessProgress());

        lastClickReset();
        activity.findViewById(R.id.more_features).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        int facing = publisher.facing;
        // Mute, mirror and camera switch from the "more" window: facing changes, and the audio is
        // muted with the front mirror on.
        tap(menu.getContentView().findViewById(R.id.mute_layout));
        tap(menu.getContentView().findViewById(R.id.mirror_layout));
        tap(menu.getContentView().findViewById(R.id.camera_layout));
        assertNotEquals(facing, publisher.facing);
        assertTrue(publisher.audioMuted && publisher.frontMirror);
        lastClickReset();
        // The room manager item opens RoomManagerDialog.
        menu.getContentView().findViewById(R.id.room_manager_layout).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RoomManagerDialog);
    }

    /** X6: the camera switch reaches the "more" window: its mirror item only on the front camera, whose stored mirror comes back. */
    @Test
    public void theMirrorItemFollowsTheCameraSwitch() throws Exception {
        StreamActivity activity = open();
        startLive(activity);
        KSYStreamer publisher = KSYStreamer.last;
        tap(activity.findViewById(R.id.more_features));
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        tap(menu.findViewById(R.id.mirror_layout));
        tap(menu.findViewById(R.id.camera_layout));
        // After the switch the back camera is in use, and the mirror item is turned off for it.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, publisher.facing);
        assertFalse(menu.findViewById(R.id.mirror_layout).isEnabled());

        publisher.frontMirror = false; // as though the front camera opened again unmirrored
        tap(menu.findViewById(R.id.camera_layout));
        assertTrue(menu.findViewById(R.id.mirror_layout).isEnabled());
        // Idling 500 ms runs the delayed step that puts the stored mirror back on the front
        // camera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(publisher.frontMirror);
    }

    /** S5, X6: the live room's sticker panel lists the server's stickers; two go on in turn, then clear takes them off. */
    @Test
    public void theStickerPanelPutsOnTwoStickersInTurnAndClears() throws Exception {
        StreamActivity activity = open();
        startLive(activity);
        View button = activity.findViewById(R.id.ib_xy_bottom_tie_zhi);
        // The sticker button shows only after the room has its sticker list, so the test waits for
        // it before tapping.
        await(() -> button.getVisibility() == View.VISIBLE);
        tap(button);
        RecyclerView grid = activity.findViewById(R.id.sticker_grid);
        // A holder at position 1 means at least two stickers are listed and bound.
        await(() -> grid.findViewHolderForAdapterPosition(1) != null);
        String folder = activity.getFilesDir() + "/sticker/";
        tap(grid.findViewHolderForAdapterPosition(0).itemView);
        // A tapped sticker is applied as the path of its zip under the files directory's sticker
        // folder. The second tap replaces the first, and the file it names was written with
        // content.
        await(() -> (folder + "cat.zip").equals(StickerManager.last.sticker));
        tap(grid.findViewHolderForAdapterPosition(1).itemView);
        await(() -> (folder + "rabbit.zip").equals(StickerManager.last.sticker));
        assertTrue(new File(folder, "rabbit.zip").length() > 0);
        tap(activity.findViewById(R.id.sticker_clear));
        // Clearing sets the applied sticker to the empty string.
        assertEquals("", StickerManager.last.sticker);
    }

    /** xyhost's agreement waits again for the other tests that accept it; the room's events end. */
    @After
    public void tearDown() {
        // Destroying the room here ends its threads, so none of them acts during the next test.
        // tests that destroy it themselves set live to null.
        if (live != null) {
            live.pause().stop().destroy();
        }
        // Each per-room record a test may have filled is removed, so the next test sees only what
        // it sets up itself.
        StreamEndpoints.agreed.remove(RID);
        StreamEndpoints.luck.remove(RID);
        StreamEndpoints.popups.remove(RID);
        LiveRoomEndpoints.loveNotices.remove(RID);
        RoomInfoEndpoints.activities.remove(RID);
        XyEventEndpoints.events.remove(RID);
        XyEventEndpoints.wulin.remove(RID);
        AssistEndpoints.sessions.remove(RID);
        XyEndpoints.inRoom.remove(RID);
    }

    /** The fast-tap guard remembers the last tap's time from an earlier test's clock. */
    private static void lastClickReset() throws Exception {
        // FastClickUtil keeps the last tap's time in a static field. At -1000 it lies before any
        // time the clock gives, so the next tap counts as far from the last one.
        java.lang.reflect.Field lastClick = FastClickUtil.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1000);
    }

    @Test
    public void aReconnectCommandStoresTheSettingsTheNextStartReads() throws Exception {
        StreamActivity activity = open();
        startLive(activity);
        // Arguments: 24 fps, 800 × 1024 bitrate, 480×848 and a new push URL. The wait on
        // reconnecting shows that the command was taken up.
        activity.onReconnect(24, 800 * 1024, 480, 848, "rtmp://publish-b.example/live/" + RID);
        await(() -> activity.reconnecting);
        // A fresh StreamConfig loads what the reconnect stored: the same four values the next
        // start reads.
        StreamConfig config = new StreamConfig();
        config.load();
        assertEquals(24.0, config.fps, 0);
        assertEquals(800 * 1024, config.bitrate);
        assertEquals(480, config.width);
        assertEquals(848, config.height);
    }

    @Test
    public void aStreamErrorIsRetriedWithANewPushUrl() throws Exception {
        StreamActivity activity = open();
        startLive(activity);
        // The first token is kept, and the states are cleared, so the connect awaited below can
        // only come from the retry.
        String token = StreamEndpoints.pushTokens.get(RID);
        LiveRoomEndpoints.streamStates.clear();

        // A broken connection shows the error view; its reconnect button hides the view and starts
        // again.
        KSYStreamer.last.connectionBroken();
        await(() -> activity.errorStreamView.getVisibility() == View.VISIBLE);
        activity.errorStreamView.findViewById(R.id.btn_xy_view_error_stream_reconnect).performClick();
        await(() -> activity.errorStreamView.getVisibility() == View.GONE);
        await(() -> "connect".equals(LiveRoomEndpoints.streamStates.get(RID)));
        // The retry asks for a new push token, and the streamer pushes to the URL made with it.
        assertNotEquals(token, StreamEndpoints.pushTokens.get(RID));
        assertEquals(pushUrl(), KSYStreamer.last.url);
        assertTrue(KSYStreamer.last.streaming);
    }

    /**
     * Resets the fast-tap guard, clicks, then idles the main looper so the work the click posted
     * runs before the test reads anything.
     */
    private static void tap(View view) throws Exception {
        lastClickReset();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The frames of a drawer's slide. */
    private static void slide(DrawerLayout drawers) {
        // 30 frames of 20 ms advance the clock 600 ms. computeScroll on each frame moves the
        // drawer's scroller, so the drawer reaches its end state.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawers.computeScroll();
        }
    }

    private static int rowWith(RecyclerView list, int id, String text) {
        // Returns the first row whose text for id contains the text, or -1 when there is no
        // adapter or no match. Rows.text lays the list out to its full height first, so every
        // position has a holder to read.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            if (Rows.text(list, i, id).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Y5-Y7: the chat button lists a viewer's message; its room answers with text and a face, refuses an empty one, and goes back to the list. */
    @Test
    public void theChatPanelListsAViewersMessageAndAnswersItInItsRoom() throws Exception {
        // The viewer and their message are on the server before the room opens, so the chat list
        // loads them.
        XyEndpoints.addUser("5814", "私聊丙", 5);
        standin.ChatEndpoints.userWrites("20002", "5814", "主播在吗");
        StreamActivity activity = open();
        startLive(activity);
        tap(activity.findViewById(R.id.ib_xy_bottom_chat));
        RecyclerView conversations = activity.findViewById(R.id.rv_chat_all_list);
        int[] row = {-1};
        // The viewer's row may be at any position, so it is found by name and its message checked
        // there.
        await(() -> (row[0] = rowWith(conversations, R.id.xy_chat_list_tv_name, "私聊丙")) >= 0);
        assertEquals("主播在吗", Rows.text(conversations, row[0], R.id.tv_chat_list_msg));
        tap(conversations.findViewHolderForAdapterPosition(row[0]).itemView);
        RecyclerView messages = activity.findViewById(R.id.messageListView);
        // Opening the conversation shows the viewer's message as its first row.
        await(() -> rowWith(messages, R.id.iv_chat_text_other_item, "主播在吗") == 0);

        tap(activity.findViewById(R.id.tv_send_emoji_tv));
        // Sending with an empty input toasts and adds no row: the list still holds the one
        // received message.
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, messages.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.ed_chat_input_msg)).setText("马上开播");
        tap(activity.findViewById(R.id.iv_chat_face_img));
        android.support.v4.view.ViewPager faces = activity.findViewById(R.id.faceViewPager);
        ((android.widget.GridView) faces.getChildAt(0)).performItemClick(null, 0, 0);
        tv.panda.live.xy.chat.single.ChatRoomView room = activity.findViewById(R.id.chat_all_room_view);
        // The last message id is taken before sending; a new id shows that the sent message has
        // come back into the room.
        String viewers = room.getLastMessageId();
        tap(activity.findViewById(R.id.tv_send_emoji_tv));
        await(() -> !viewers.equals(room.getLastMessageId()));
        // The sent row shows the face's code before the typed text.
        assertEquals("[微笑]马上开播", Rows.text(messages, 1, R.id.tv_chat_text_me_item));

        tap(activity.findViewById(R.id.tv_chat_room_back_img));
        assertEquals(View.GONE, room.getVisibility());
        // Back hides the room, and the conversation list then shows the anchor's reply as its last
        // message.
        await(() -> rowWith(conversations, R.id.tv_chat_list_msg, "[微笑]马上开播") >= 0);
        assertTrue(!activity.isFinishing());
    }

    /** Y5: a viewer's new message reaches the live room: the dot while the panel is closed, then the list's top row and the open room. */
    @Test
    public void aViewersNewMessageReachesTheChatPanel() throws Exception {
        XyEndpoints.addUser("5815", "私聊丁", 5);
        XyEndpoints.addUser("5816", "私聊戊", 5);
        // 5816 wrote before the room opened, and 5815 writes once the room's socket is in the
        // server's room. The newer conversation is then the one expected on top.
        ChatEndpoints.userWrites("20002", "5816", "你好");
        StreamActivity activity = open();
        startLive(activity);
        await(() -> !SocketServer.room(RID, false).isEmpty());
        View dot = activity.findViewById(R.id.iv_xy_bottom_chat_read_icon);
        ChatEndpoints.userWrites("20002", "5815", "开播了吗");
        // A message that arrives while the panel is closed shows the unread dot; opening the panel
        // hides it.
        await(() -> dot.getVisibility() == View.VISIBLE);
        tap(activity.findViewById(R.id.ib_xy_bottom_chat));
        assertEquals(View.GONE, dot.getVisibility());
        RecyclerView conversations = activity.findViewById(R.id.rv_chat_all_list);
        await(() -> rowWith(conversations, R.id.xy_chat_list_tv_name, "私聊丁") == 0);

        ChatEndpoints.userWrites("20002", "5816", "看到了");
        // A new message from 5816 moves that conversation to the top row.
        await(() -> rowWith(conversations, R.id.xy_chat_list_tv_name, "私聊戊") == 0);
        tap(conversations.findViewHolderForAdapterPosition(0).itemView);
        RecyclerView messages = activity.findViewById(R.id.messageListView);
        await(() -> rowWith(messages, R.id.iv_chat_text_other_item, "看到了") >= 0);
        ChatEndpoints.userWrites("20002", "5816", "再见");
        // With 5816's conversation open, a message sent after opening still appears in it.
        await(() -> rowWith(messages, R.id.iv_chat_text_other_item, "再见") >= 0);
    }

    /** X10-X12, X14, X15, Y9-Y12, Y15, Y21: the live room's danmu, cards, guard button, drawers and fans. */
    @Test
    public void theLiveRoomReachesItsDanmuCardsGuardsDrawersAndFans() throws Exception {
        StreamActivity activity = open();
        startLive(activity);
        // Viewers enter and chat only after the room's socket is joined, so the server's relays
        // reach it.
        await(() -> !SocketServer.room(RID, false).isEmpty());
        XyEndpoints.addUser("5811", "路人甲", 6);
        XyEndpoints.enter(RID, "5811");
        RoomInfoEndpoints.chat(RID, "5811", "主播好");
        XyEndpoints.sendGift(RID, "5811", "1", 120);
        RecyclerView danmu = activity.findViewById(R.id.xy_dan_mu_chat_view_recycler_view);
        int[] row = {-1};
        // The danmu row shows name and message joined by a colon; tapping it opens the viewer's
        // card.
        await(() -> (row[0] = rowWith(danmu, R.id.xy_dan_mu_msg_item_nick_name_tv, "路人甲:主播好")) >= 0);
        tap(danmu.findViewHolderForAdapterPosition(row[0]).itemView);
        await(() -> ShadowDialog.getLatestDialog() instanceof UserInfoCard);
        ShadowDialog.getLatestDialog().dismiss();
        // Tapping the online count opens the anchor's card.
        tap(activity.findViewById(R.id.xy_live_room_online_number_rl));
        await(() -> ShadowDialog.getLatestDialog() instanceof AnchorCard);
        ShadowDialog.getLatestDialog().dismiss();

        View guardButton = activity.findViewById(R.id.guardBtn);
        await(() -> guardButton.getVisibility() == View.VISIBLE);
        tap(guardButton);
        await(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow guards = shadowOf(app).getLatestPopupWindow();
        // The guard pop-up's grid holds 12 entries; its list item opens GuardListDialog.
        assertEquals(12, ((android.widget.GridView) guards.getContentView().findViewById(R.id.dataView)).getAdapter().getCount());
        tap(guards.getContentView().findViewById(R.id.tv_list));
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuardListDialog);
        ShadowDialog.getLatestDialog().dismiss();
        guards.dismiss();

        DrawerLayout drawers = activity.findViewById(R.id.drawer_root_layout);
        // The left drawer holds the rank list, the right one the online list. Each must show the
        // viewer in its first row after its adapter is set.
        tap(activity.findViewById(R.id.xy_live_room_xing_zhi_fl));
        slide(drawers);
        assertTrue(drawers.isDrawerOpen(Gravity.START));
        RecyclerView rank = activity.findViewById(R.id.left_view_rank_recycler_view);
        // until its data come, each drawer's list shows placeholder rows, which have no name
        await(() -> rank.getAdapter() instanceof XYRankAdapter && rowWith(rank, R.id.xy_rank_tv_name, "路人甲") == 0);
        // The left drawer is slid shut before the right one opens, so only one drawer is open at a
        // time.
        drawers.closeDrawers();
        slide(drawers);
        tap(activity.findViewById(R.id.iv_right_view_enter_img));
        slide(drawers);
        assertTrue(drawers.isDrawerOpen(Gravity.END));
        RecyclerView online = activity.findViewById(R.id.rv_right_view_online);
        await(() -> online.getAdapter() instanceof RankAdapter && rowWith(online, R.id.xy_online_rank_tv_name, "路人甲") == 0);

        tap(activity.findViewById(R.id.more_features));
        // The fans item in the "more" window opens FansDialog.
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.fans_layout));
        assertTrue(ShadowDialog.getLatestDialog() instanceof FansDialog);
    }

    /** X16, X18, Y13, Y14: who enters and a guard bought shown in the live room, and its remote assist. */
    @Test
    public void theRoomShowsEntriesAndGuardsAndOpensRemoteAssist() throws Exception {
        // The entry effect has 4 frames. Their images are written as 1.png to 4.png under the
        // cache's gift folder before the room opens, so the effect does not wait on a download.
        XyEndpoints.addEnterEffect("car10002", "3", 4);
        XyEndpoints.addUser("5813", "开车来的", 12).enterEffect = "car10002";
        File car = new File(app.getCacheDir(), "xy/gifts/car10002");
        car.mkdirs();
        for (int i = 1; i <= 4; i++) {
            Files.write(new File(car, i + ".png").toPath(), GiftEndpoints.frame(0x996633));
        }
        StreamActivity activity = open();
        startLive(activity);
        await(() -> !SocketServer.room(RID, false).isEmpty());

        XyEndpoints.enter(RID, "5813");
        RecyclerView avatars = activity.findViewById(R.id.rcv_room_user);
        await(() -> avatars.getAdapter() != null && avatars.getAdapter().getItemCount() >= 1);
        View effects = activity.findViewById(R.id.xy_live_room_enter_effects_view);
        await(() -> effects.findViewById(R.id.tv_xy_pao_ma_deng_content) != null);
        // The entry marquee shows the viewer's level 12 and name.
        assertEquals("  12  开车来的 驾到", ((TextView) effects.findViewById(R.id.tv_xy_pao_ma_deng_content)).getText().toString());
        RoomInfoEndpoints.buyGuard(RID, "5813", 60);
        View guardPao = activity.findViewById(R.id.xy_live_room_guard_pao_view);
        // A guard bought by the viewer shows in the guard marquee with the viewer's name.
        await(() -> guardPao.findViewById(R.id.guardBuy2) != null
                && ((TextView) guardPao.findViewById(R.id.guardBuy2)).getText().toString().contains("开车来的"));

        tap(activity.findViewById(R.id.help_btn));
        // Confirming the help dialog opens a remote assist session on the server for the room.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
        await(() -> AssistEndpoints.sessions.containsKey(RID));
    }

    /** X19-X21, X23, X24, Y1, Y2, Y8, Y19, Y20, Y22: the room's events, pages and games, from what the stand-ins hold for it. */
    @Test
    public void theRoomsEventsPagesAndGamesReachTheirWidgets() throws Exception {
        StreamEndpoints.luck.put(RID, new JSONObject().put("current", 12345).put("stepmax", 20000).put("exp", 9999).put("group", "g1"));
        XyEventEndpoints.startWeekly(RID, "https://images.example/week.png", "https://m.app.example/week.html");
        XyEventEndpoints.joinWulin(RID, "g1", "武林大会", 600);
        StreamEndpoints.popups.put(RID, "https://m.app.example/promo.html");
        LiveRoomEndpoints.loveNotices.put(RID, "真爱任务已完成");
        RoomInfoEndpoints.addActivity(RID, "https://images.example/act.png", "https://m.app.example/act.html", "活动");
        StreamActivity activity = open();
        // The love notice and the anchor label dialogs already show on the prepare screen, before
        // the live starts.
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof XYLoveNotifyDialog));
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AnchorLabelDialog));
        startLive(activity);
        await(() -> !SocketServer.room(RID, false).isEmpty());

        View weekly = activity.findViewById(R.id.iv_gift_week_enter_icon);
        await(() -> weekly.getVisibility() == View.VISIBLE);
        // The weekly icon and the ad image each open their page in an AdWebDialog.
        tap(weekly);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdWebDialog);
        ShadowDialog.getLatestDialog().dismiss();
        TextView packet = activity.findViewById(R.id.tv_hongbao_exp_progress);
        await(() -> "1.2W/2W".equals(packet.getText().toString()));
        tap(activity.findViewById(R.id.iv_xy_ad_image));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdWebDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // The entertainment view shows once the room has loaded the events it holds.
        await(() -> activity.findViewById(R.id.xy_layout_entertainmentview).getVisibility() == View.VISIBLE);

        XyEndpoints.addUser("5812", "土豪乙", 9);
        XyEndpoints.sendGift(RID, "5812", "1", 300);
        await(() -> activity.findViewById(R.id.txt_gift_send_nickName) != null);
        assertEquals("土豪乙", ((TextView) activity.findViewById(R.id.txt_gift_send_nickName)).getText().toString());
        // the barrage comes, scrolls by and goes in animation frames, which advance the clock unless paused;
        // the frame held back runs once they go on
        ShadowChoreographer.setPaused(true);
        XyEventEndpoints.relay(RID, new JSONObject().put("type", "barrage").put("data", new JSONObject().put("rid", "5812")
                .put("nickname", "土豪乙").put("level", "9").put("message", "主播加油").put("skin", "1")
                .put("guard", new JSONObject().put("type", "0"))));
        android.view.ViewGroup barrage = activity.findViewById(R.id.consumption_barrage_layout);
        await(() -> barrage.findViewById(R.id.txt_send_message_content) != null);
        assertEquals("主播加油", ((TextView) barrage.findViewById(R.id.txt_send_message_content)).getText().toString());
        ShadowChoreographer.setPaused(false);
        // Runs the frame held back while the choreographer was paused.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        StreamEndpoints.addQuestion("q8", "熊猫的主食是？", 5, "B", "A 苹果", "B 竹子");
        XyEventEndpoints.relay(RID, new JSONObject().put("type", "quiz").put("data", new JSONObject().put("qid", "q8")
                .put("logo", "https://images.example/quiz.png")));
        // A quiz relayed into the room opens its rule dialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof QuizRuleDialog);
        ShadowDialog.getLatestDialog().dismiss();
        tap(activity.findViewById(R.id.xy_love_button));
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof XYLoveDialog));

        // a rock-paper-scissors round, to the room's animation of its result
        tap(activity.findViewById(R.id.ib_xy_bottom_cq));
        Dialog round = ShadowDialog.getLatestDialog();
        tap(round.findViewById(R.id.btn_xy_cq_game_begin));
        TextView time = round.findViewById(R.id.tv_xy_cq_game_time);
        // The round's time reads 30 or 31, which does not depend on whether a second has ticked,
        // and the player list must exist before a player joins.
        await(() -> time.getText().toString().matches("3[01]") && round.findViewById(R.id.rv_xy_cq_user_list) != null);
        GuessingEndpoints.join(RID, "5812", 2);
        RecyclerView players = round.findViewById(R.id.rv_xy_cq_user_list);
        await(() -> players.getAdapter().getItemCount() == 1);
        // The players list is laid out by hand so its first row has a holder whose start button
        // can be tapped.
        players.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        players.layout(0, 0, 480, players.getMeasuredHeight());
        tap(players.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_xy_cq_item_rank_start_act));
        TextView player = activity.findViewById(R.id.xy_finger_guessing_use_name);
        // The result animation in the room shows the player's name.
        await(() -> "土豪乙".equals(player.getText().toString()));
    }

    /** X5: a share to QQ chosen on the prepare screen goes out first, and the broadcast starts when QQ gives back. */
    @Test
    public void aShareChosenBeforeTheStartIsFollowedByTheBroadcast() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing the share app's package makes its share option usable on the prepare screen.
        shadowOf(app.getPackageManager()).installPackage(qq);
        StreamActivity activity = open();
        tap(activity.findViewById(R.id.checkbox_share_qq));
        activity.findViewById(R.id.btn_start_record_xy_prepare).performClick();
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        // The share goes out first as an activity for a result with request code 10103. Until it
        // comes back, the server has no stream state for the room.
        assertEquals(10103, share.requestCode);
        assertNull(LiveRoomEndpoints.streamStates.get(RID));
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, new Intent());
        // After the share's result, the broadcast starts within the idled 100 ms, and the server
        // records connect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> "connect".equals(LiveRoomEndpoints.streamStates.get(RID)));
        assertEquals(View.VISIBLE, activity.streamingView.getVisibility());
    }

    /** X22, X25-X27: the prepare screen's love-task page and settings, and the settings' network check and gift records. */
    @Test
    public void thePrepareScreenOpensTheLoveTaskPageAndTheSettingsPages() throws Exception {
        StreamActivity activity = open();
        tap(activity.findViewById(R.id.btn_start_lovetask));
        Dialog love = ShadowDialog.getLatestDialog();
        assertTrue(love instanceof AdWebDialog);
        // The love-task button opens an AdWebDialog whose page starts with LOVE_URL.
        assertTrue(shadowOf((WebView) love.findViewById(R.id.webview)).getLastLoadedUrl().startsWith(XYLoveTaskFragment.LOVE_URL));
        love.dismiss();
        tap(activity.findViewById(R.id.iv_prepare_setting));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(XySettingActivity.class.getName(), intent.getComponent().getClassName());
        XySettingActivity settings = Robolectric.buildActivity(XySettingActivity.class, intent).setup().get();
        tap(settings.findViewById(R.id.networkcheck));
        // The network check and gift-record items open their own activities.
        assertEquals(NetworkCheckActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings.findViewById(R.id.gift_list));
        assertEquals(WebViewActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings.findViewById(R.id.framerate2));
        startLive(activity);
        // framerate2, chosen in settings before the start, makes the streamer aim at 24 fps.
        assertEquals(24f, KSYStreamer.last.targetFps, 0);
    }

    /** Y17, Y18: the halloween banner and the monster an operator started show in the live room and follow its socket. */
    @Test
    public void theRoomsHalloweenAndMonsterShowAndFollowTheSocket() throws Exception {
        XyEventEndpoints.startHalloween(RID, 5, 1000);
        // The monster starts with no countdown, so both widgets read 0/1000 as soon as they show.
        XyEventEndpoints.startMonster(RID, 0, 1000);
        StreamActivity activity = open();
        startLive(activity);
        await(() -> !SocketServer.room(RID, false).isEmpty());
        TextView halloween = activity.findViewById(R.id.xy_live_room_halloween_view).findViewById(R.id.tv_halloween_blood);
        TextView monster = activity.findViewById(R.id.xy_live_room_monster_view).findViewById(R.id.stv_values);
        await(() -> halloween.isShown() && monster.isShown() && "0/1000".equals(halloween.getText().toString()));
        XyEventEndpoints.hit(RID, 1500);
        // 1500 against a total of 1000 shows as 500/1000 in both widgets, from the same socket
        // message.
        await(() -> "500/1000".equals(halloween.getText().toString()) && "500/1000".equals(monster.getText().toString()));
    }

    /** X1: after a reconnect command has restarted the stream, the room going to the background is still told to the server. */
    @Test
    public void aPauseAfterAReconnectIsStillReported() throws Exception {
        StreamActivity activity = open();
        startLive(activity);
        activity.onReconnect(24, 800 * 1024, 480, 848, "rtmp://publish-b.example/live/" + RID);
        // Both the flag and the server's reconnect state are awaited; idling 1000 ms lets the
        // reconnect finish and clear reconnecting.
        await(() -> activity.reconnecting && "reconnect".equals(LiveRoomEndpoints.streamStates.get(RID)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(activity.reconnecting);
        live.pause();
        // Pausing after the reconnect is still reported to the server as pause.
        await(() -> "pause".equals(LiveRoomEndpoints.streamStates.get(RID)));
    }

    /** X1: a ban of the anchor ends the live; the closing screen's pause does not follow the disconnect. */
    @Test
    public void aBanOfTheAnchorEndsTheLiveWithoutAPauseAfterIt() throws Exception {
        StreamActivity activity = open();
        startLive(activity);
        await(() -> !SocketServer.room(RID, false).isEmpty());
        // A forbid for the anchor's own xid ends the live: the activity finishes and the server
        // records disconnect.
        XyEventEndpoints.relay(RID, new JSONObject().put("type", "forbid").put("data", new JSONObject()
                .put("xid", AppSession.getInstance().getUserInfo().xid).put("endtime", "0").put("reason", "违规")));
        await(() -> activity.isFinishing() && "disconnect".equals(LiveRoomEndpoints.streamStates.get(RID)));
        live.pause();
        // 50 rounds of idling and 20 ms sleeps give about a second for a late pause report. The
        // state must stay disconnect.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("disconnect", LiveRoomEndpoints.streamStates.get(RID));
    }

    /** X1, X9: the room's socket ends with the room; the room the end page's back opens keeps the socket it connected. */
    @Test
    public void theSocketEndsWithTheRoomButNotWithTheRoomItRestarts() throws Exception {
        StreamActivity activity = open();
        startLive(activity);
        await(() -> !SocketServer.room(RID, false).isEmpty());
        // The exit dialog's OK ends the live, and the server's room then has no member.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        await(() -> SocketServer.room(RID, false).isEmpty());
        // Back on the end page starts a new StreamActivity, which connects its own socket.
        activity.onBackPressed();
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamActivity.class.getName(), again.getComponent().getClassName());
        ActivityController<StreamActivity> restarted = Robolectric.buildActivity(StreamActivity.class, again).setup();
        await(() -> !SocketServer.room(RID, false).isEmpty());
        // The first room is destroyed only after the restarted one has joined. About a second of
        // idling follows, and the new socket must still be a member.
        live.pause().stop().destroy();
        live = restarted;
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(SocketServer.room(RID, false).isEmpty());
        live.pause().stop().destroy();
        // live is set to null after destroying the restarted room, so tearDown does not destroy it
        // again. Its socket leaving empties the server's room.
        live = null;
        await(() -> SocketServer.room(RID, false).isEmpty());
    }
}

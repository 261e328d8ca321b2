package tv.panda.live.xy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Session.await;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.LiveRoomEndpoints;
import standin.LoginEndpoints;
import standin.Singletons;
import standin.StreamEndpoints;
import standin.WebServer;
import tv.panda.BaseStreamView;
import tv.panda.live.broadcast.R;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.live.router.LiveRouter;
import tv.panda.live.util.FastClickUtil;
import tv.panda.live.util.GpsPrefs;
import tv.panda.live.xy.manager.RoomManagerDialog;
import tv.panda.session.AppSession;

/** X1, X4, X6, X8: the vertical live room from the xyhost login to the end page, its cover, controls and error retry. */
@RunWith(RobolectricTestRunner.class)
public class StreamActivityTest {
    private static final String RID = "10002";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WebServer.start();
        LoginEndpoints.reset();
        StreamEndpoints.agreed.remove(RID);
        Singletons.reset(AppSession.class, "instance");
        Singletons.reset(NetImpl.class, "instance");
        Singletons.reset(EventBus.class, "defaultInstance");
        lastClickReset();
    }

    /** The xyhost login as LoginActivity makes it (login, stream auth), then its route into the room. */
    private StreamActivity open() throws Exception {
        boolean[] done = new boolean[2];
        AppSession.getInstance().login(app, "xyhost", "pass123", "86", new AppSession.LoginCallback() {
            public void onSuccess() {
                done[0] = true;
            }

            public void onFailure(String code, String msg) {
            }
        });
        await(() -> done[0]);
        AppSession.getInstance().requestStreamAuth(app, new AppSession.StreamCallback() {
            public void onSuccess(boolean flag, String rid, String url) {
                done[1] = true;
            }

            public void onFailure(String code, String msg) {
            }
        });
        await(() -> done[1]);
        assertTrue(AppSession.getInstance().shouldOpenStream());
        LiveRouter.openVerticalLive(true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        StreamActivity activity = Robolectric.buildActivity(StreamActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.agreement_view).getVisibility());
        activity.findViewById(R.id.agree).performClick();
        await(() -> activity.findViewById(R.id.prepare_stream_view).getVisibility() == View.VISIBLE);
        return activity;
    }

    private void startLive(StreamActivity activity) throws Exception {
        activity.findViewById(R.id.btn_start_record_xy_prepare).performClick();
        await(() -> "connect".equals(LiveRoomEndpoints.streamStates.get(RID)));
        assertEquals(View.VISIBLE, activity.streamingView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.prepare_stream_view).getVisibility());
    }

    @Test
    public void xyhostGoesLiveAndEndsOnTheEndPage() throws Exception {
        StreamActivity activity = open();
        startLive(activity);

        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.button_ok).performClick();
        await(() -> "disconnect".equals(LiveRoomEndpoints.streamStates.get(RID)));
        assertEquals(View.VISIBLE, activity.streamEndView.getVisibility());
        WebView web = activity.streamEndView.findViewById(R.id.webview);
        assertEquals("https://m.stream-host.example/liveEnd.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void coverFromTheAlbumIsCroppedUploadedAndPutUpForReview() throws Exception {
        StreamActivity activity = open();
        activity.findViewById(R.id.iv_live_cover).performClick();
        PopupWindow picker = ShadowApplication.getInstance().getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.btn_get_img_from_album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File file = new File(app.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Dialog crop = ShadowDialog.getLatestDialog();
        await(() -> crop.findViewById(R.id.progressBar_crop).getVisibility() == View.GONE);
        crop.findViewById(R.id.tv_crop_ok).performClick();
        await(() -> StreamEndpoints.covers.containsKey(RID));
        assertEquals(0, StreamEndpoints.covers.get(RID).getInt("status"));
        await(() -> app.getString(R.string.pl_libxy_photo_upload_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void flashBeautyAndMoreMenuControlTheLive() throws Exception {
        StreamActivity activity = open();
        startLive(activity);
        boolean[] torch = new boolean[1];
        activity.streamView = new BaseStreamView(activity) {
            @Override
            public void enableBeauty() {
                torch[0] = true;
            }

            @Override
            public void disableBeauty() {
                torch[0] = false;
            }
        };
        activity.findViewById(R.id.ib_xy_bottom_switch_flashlight).performClick();
        assertTrue(torch[0]);

        activity.findViewById(R.id.ib_xy_bottom_beauty).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.beauty_setting_view).getVisibility());
        ((SeekBar) activity.findViewById(R.id.beautyface_seekbar_first)).setProgress(35);
        assertEquals(35, GpsPrefs.getWhitenessProgress());

        lastClickReset();
        activity.findViewById(R.id.more_features).performClick();
        PopupWindow menu = ShadowApplication.getInstance().getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.room_manager_layout).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RoomManagerDialog);
    }

    /** The fast-tap guard remembers the last tap's time from an earlier test's clock. */
    private static void lastClickReset() throws Exception {
        java.lang.reflect.Field lastClick = FastClickUtil.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1000);
    }

    @Test
    public void aStreamErrorIsRetriedWithANewPushUrl() throws Exception {
        StreamActivity activity = open();
        startLive(activity);
        String token = StreamEndpoints.pushTokens.get(RID);
        LiveRoomEndpoints.streamStates.remove(RID);

        activity.onStreamError();
        await(() -> activity.errorStreamView.getVisibility() == View.VISIBLE);
        activity.errorStreamView.findViewById(R.id.btn_xy_view_error_stream_reconnect).performClick();
        await(() -> activity.errorStreamView.getVisibility() == View.GONE);
        await(() -> "connect".equals(LiveRoomEndpoints.streamStates.get(RID)));
        assertNotEquals(token, StreamEndpoints.pushTokens.get(RID));
    }
}

/*
 * Drives the stream-prepare screen of room 3201 under Robolectric through field edits, button taps
 * and simulated location fixes, reading outcomes from the StreamEndpoints maps, toasts, dialogs
 * and Tencent's recorded shares. setUp resets the default EventBus and the fast-tap guard, logs in
 * with xid 53201 and a pt time, places a new PrepareStreamView as the activity's content, records
 * each push URL its listener receives and sets the share title and text. hostAndRoom fills the
 * view with a known signature, title and cover; the field-edit and location tests call it before
 * acting.
 */
package tv.panda.live.xy.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Session.await;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;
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

import standin.RoomEndpoints;
import standin.Session;
import standin.Singletons;
import standin.StreamEndpoints;
import standin.WebServer;
import tv.panda.live.biz.bean.gift.HostInfo;
import tv.panda.live.biz.bean.gift.RoomInfo;
import tv.panda.live.broadcast.R;
import tv.panda.live.util.FastClickUtil;
import tv.panda.live.util.GpsPrefs;
import tv.panda.live.xy.views.PrepareStream.PrepareStreamView;
import tv.panda.live.xy.views.ad.AdWebDialog;
import tv.panda.live.xy.xylove.XYLoveTaskFragment;
import tv.panda.session.AppSession;

/** X3, X5 and X22: the prepare screen, its title, signature, locality, share target, start and love-task page; and its rules. */
@RunWith(RobolectricTestRunner.class)
public class PrepareStreamTest {
    private static final String RID = "3201";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Push URLs handed to onPushUrlReady, in arrival order; empty means start did not reach the
     * push stage.
     */
    private final List<String> pushUrls = new ArrayList<>();
    private Activity activity;
    private PrepareStreamView view;

    @Before
    public void setUp() throws Exception {
        WebServer.start();
        Singletons.reset(EventBus.class, "defaultInstance"); // earlier tests' views stay registered on it
        RoomEndpoints.addRoom(RID, "53201", "子");
        Session.login(app, RID);
        AppSession.getInstance().getUserInfo().xid = "53201";
        AppSession.getInstance().getAuth().ptTime = "1500000000";
        // the fast-tap guard remembers the last tap's time from an earlier test's clock
        java.lang.reflect.Field lastClick = FastClickUtil.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1000);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PrepareStreamView(activity);
        activity.setContentView(view);
        // Only onPushUrlReady is recorded; the other callbacks do nothing here.
        view.setPrepareStreamListener(new PrepareStreamView.PrepareStreamListener() {
            @Override
            public void onPushUrlReady(String flvUrl) {
                pushUrls.add(flvUrl);
            }

            @Override
            public void changeLiveRoomCover(View view) {
            }

            @Override
            public void onSettingClick() {
            }

            @Override
            public void onSwitchAccount() {
            }

            @Override
            public void onBackClick() {
            }

            @Override
            public void onCameraClick2() {
            }
        });
        // The title given here is the one the QQ share must carry.
        view.setShareInfo("我在直播", "快来看看");
    }

    /**
     * Gives the view a host with signature "旧签名" and a room with title "旧标题" and a cover under the
     * room id; the fields show them before any edit.
     */
    private void hostAndRoom() {
        HostInfo host = new HostInfo();
        host.userId = RID;
        host.signature = "旧签名";
        view.setXYHostInfo(host);
        RoomInfo room = new RoomInfo();
        room.name = "旧标题";
        room.photo = "https://images.example/cover/" + RID + ".png";
        view.setXYRoomInfo(room);
    }

    @Test
    public void titleAndSignatureAreSavedAndStartGetsThePushUrl() throws Exception {
        hostAndRoom();
        EditText title = view.findViewById(R.id.ed_title_xy_prepare);
        EditText sign = view.findViewById(R.id.ed_sign_xy_prepare);
        assertEquals("旧标题", title.getText().toString());
        assertEquals("旧签名", sign.getText().toString());
        title.requestFocus();
        title.setText("今晚聊聊天");
        // Done on the keyboard ends each edit, which sends the title and the signature to the
        // server; both arrive asynchronously.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        sign.requestFocus();
        sign.setText("每晚八点见");
        sign.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> "今晚聊聊天".equals(StreamEndpoints.roomNames.get(RID)) && "每晚八点见".equals(StreamEndpoints.signatures.get(RID)));

        // With both saved, start leads to onPushUrlReady with the rtmp push address for 3201 and
        // its token.
        view.findViewById(R.id.btn_start_record_xy_prepare).performClick();
        await(() -> pushUrls.size() == 1);
        assertEquals("rtmp://publish-a.example/live/" + RID + "?token=" + StreamEndpoints.pushTokens.get(RID), pushUrls.get(0));
    }

    /** X3: a tap on the screen's background ends the title's edit, which is saved. */
    @Test
    public void aTapOnTheBackgroundSavesTheEditedTitle() throws Exception {
        hostAndRoom();
        EditText title = view.findViewById(R.id.ed_title_xy_prepare);
        title.requestFocus();
        title.setText("周末唱歌");
        view.findViewById(R.id.root_prepare_view_layout).performClick();
        await(() -> "周末唱歌".equals(StreamEndpoints.roomNames.get(RID)));
    }

    /** X22: the love-task button opens the love task's page in the room's web dialog. */
    @Test
    public void theLoveTaskButtonOpensTheLovePage() {
        // Works without host or room info; the dialog's WebView URL must begin with LOVE_URL, with
        // anything after it allowed.
        view.findViewById(R.id.btn_start_lovetask).performClick();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof AdWebDialog);
        WebView web = page.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(XYLoveTaskFragment.LOVE_URL));
    }

    @Test
    public void aChosenShareGoesOutBeforeTheStart() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // The QQ share is tried with a package of that name installed.
        shadowOf(app.getPackageManager()).installPackage(qq);
        int before = Tencent.shares.size();
        // Checking QQ is stored in GpsPrefs.
        view.findViewById(R.id.checkbox_share_qq).performClick();
        assertTrue(GpsPrefs.isQqShareChecked());
        // Start with QQ checked shares first: one new share bundle with target qq, the set title
        // and a target URL built from xid 53201.
        view.findViewById(R.id.btn_start_record_xy_prepare).performClick();

        assertEquals(before + 1, Tencent.shares.size());
        android.os.Bundle share = Tencent.shares.get(before);
        assertEquals("qq", share.getString("target"));
        assertEquals("我在直播", share.getString("title"));
        assertEquals("https://m.stream.example/live.html?xid=53201", share.getString("targetUrl"));
        // The share opens an activity for result with request code 10103, and no push URL has been
        // delivered at this point.
        assertEquals(10103, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertTrue(pushUrls.isEmpty());
    }

    @Test
    public void aSignatureOver32CharactersLosesTheLastOne() {
        EditText sign = view.findViewById(R.id.ed_sign_xy_prepare);
        // Exactly 32 characters: three runs of ten plus two.
        String full = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二";
        sign.setText(full);
        sign.setSelection(32);
        // Inserting a 33rd character at the end is undone and a toast names the 32-character
        // limit.
        sign.getText().insert(32, "多");
        assertEquals(full, sign.getText().toString());
        assertEquals("签名不能超过32个字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationNeedsThePermissionAndGivesTheCity() throws Exception {
        GpsPrefs.setGpsEnabled(true);
        hostAndRoom();
        View gps = view.findViewById(R.id.gps_switch);
        // Two taps with no location permission granted end in the toast that the city cannot be
        // determined, and no locality reaches the server.
        gps.performClick();
        gps.performClick();
        await(() -> "无法确定所在城市".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(StreamEndpoints.localities.get(RID));

        // With the permission granted and the GPS provider enabled, a simulated fix at longitude
        // 104.06, latitude 30.66 must show 成都 in the field and send it as the room's locality.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        hostAndRoom();
        Location chengdu = new Location(LocationManager.GPS_PROVIDER);
        chengdu.setLongitude(104.06);
        chengdu.setLatitude(30.66);
        chengdu.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(chengdu);
        TextView city = view.findViewById(R.id.tv_gps);
        await(() -> "成都".equals(city.getText().toString()));
        assertEquals("成都", StreamEndpoints.localities.get(RID));
    }
}

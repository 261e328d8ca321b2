/*
 * Walks the anchor's own screens under Robolectric against the test web server. These are the
 * profile page with its gift and fan totals, the announcement and room-name editors reached by
 * logging in on the launcher, and the cover and avatar uploads that pass through the crop dialog.
 * setUp resets click throttling, starts the server, adds room 30001, logs it in and writes that
 * room into DetailConstants, which the screens read. A screen is either built directly or reached
 * through next, which takes the intent another screen started and builds it. tap advances the main
 * looper a second before each click so throttled listeners accept it.
 */
package tv.panda.live.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import standin.DetailEndpoints;
import standin.LoginEndpoints;
import standin.RoomEndpoints;
import standin.Session;
import standin.Singletons;
import butterknife.internal.DebouncingOnClickListener;
import tv.panda.live.util.ClickUtils;
import standin.WebServer;
import tv.panda.live.detail.activity.AnchorDetailAnnouncementActivity;
import tv.panda.live.detail.activity.AnchorDetailRenameRoomActivity;
import tv.panda.live.detail.activity.DetailActivity;
import tv.panda.live.detail.activity.DetailEditActivity;
import tv.panda.live.detail.activity.UploadCoverActivity;
import tv.panda.live.detail.data.DetailConstants;
import tv.panda.live.login.LoginActivity;
import tv.panda.live.login.LoginActivityTest;
import tv.panda.live.panda.activity.HomeActivity;

/** S2: the anchor profile, its edit screen, the room cover, the announcement and the room name. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    private static final String RID = "30001";
    private RoomEndpoints.Room room;

    @Before
    public void setUp() throws Exception {
        // taps of an earlier test's clock must not count as quick repeats here
        Singletons.reset(ClickUtils.class, "lastClick");
        // Butter Knife's DebouncingOnClickListener keeps a static enabled flag that a click clears
        // until a posted reset runs. Forcing it to true stops a reset left pending by an earlier
        // test from swallowing this test's first click.
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
        WebServer.start();
        room = RoomEndpoints.addRoom(RID, "x" + RID, "小熊");
        // Screens built directly in the tests rely on this login and on the DetailConstants room
        // fields set next. The launcher tests log in again as room 10001.
        Session.login(RuntimeEnvironment.getApplication(), RID);
        DetailConstants.roomId = RID;
        DetailConstants.roomName = room.name;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheServersNumbers() throws Exception {
        // Earlier gifts to this room are removed, so the totals below come from these three gifts
        // alone.
        RoomEndpoints.gifts.removeIf(gift -> gift.rid.equals(RID));
        RoomEndpoints.recordGift(RID, "v1", "阿狸", "1", 9000);
        RoomEndpoints.recordGift(RID, "v2", "阿七", "1", 6000);
        RoomEndpoints.recordGift(RID, "v1", "阿狸", "2", 500);
        DetailEndpoints.profile(RID).fans = 12345;
        Activity profile = Robolectric.buildActivity(DetailActivity.class).setup().get();
        Session.await(() -> text(profile, R.id.tv_anchor_name).equals("小熊"));
        // The gifts sum to 9000 + 6000 + 500 = 15500, shown as 1.55万; the 12345 fans show as 1.2万.
        assertEquals("1.55万", text(profile, R.id.tv_maobo_numeric));
        assertEquals("1.2万", text(profile, R.id.tv_fans_num));
        // Viewer v1's two gifts, 9000 and 500, make one contributor of 9500, ahead of v2's 6000.
        // The list therefore holds two people, not three.
        assertEquals("阿狸", DetailConstants.contributors.get(0).name);
        assertEquals(2, DetailConstants.contributors.size());
        // 15500 experience is level 4 (9000..16000)
        View anchorLevel = profile.findViewById(R.id.hlel_anchor_level_layout);
        assertEquals("9000", ((TextView) anchorLevel.findViewById(R.id.tv_level_current)).getText().toString());
        assertEquals("16000", ((TextView) anchorLevel.findViewById(R.id.tv_level_next)).getText().toString());
        assertEquals("主播经验 15500.00，距下一级还差 500.00", ((TextView) anchorLevel.findViewById(R.id.tv_level_text)).getText().toString());
    }

    /** Taps a view a while after the last tap, as a user does (quick repeats are dropped). */
    private static void tap(View view) {
        // A second of looper time passes first, so the tap falls outside any quick-repeat window
        // left by the previous tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** Waits for the screen that from starts, checks that it is screen, and opens it. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        // A one-element array lets the polling lambda hand the intent it found back out.
        Intent[] started = new Intent[1];
        Session.await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        // Building the screen from the captured intent gives it the extras its caller put there.
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** Logs in on the launcher as the README's anchor and taps the avatar on the host page it opens. */
    private static DetailActivity profileFromTheLauncher() throws Exception {
        LoginEndpoints.reset();
        LoginActivity login = LoginActivityTest.typeAndLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), "anchor", "pass123");
        Activity home = next(login, HomeActivity.class);
        tap(home.findViewById(R.id.face));
        DetailActivity profile = next(home, DetailActivity.class);
        // Room 10001 is the room the anchor account logs in to. Its nickname appearing on the
        // profile shows that the launcher's session is the one in use.
        Session.await(() -> text(profile, R.id.tv_anchor_name).equals(RoomEndpoints.rooms.get("10001").nickName));
        return profile;
    }

    @Test
    public void announcementIsSavedAndReadBack() throws Exception {
        // The room is added before login so that the profile and the editor load its preset
        // notice.
        room = RoomEndpoints.addRoom("10001", "20001", "主播10001");
        room.notice = "今晚八点开播";
        DetailActivity profile = profileFromTheLauncher();
        tap(profile.findViewById(R.id.rl_living_announcement));
        Activity screen = next(profile, AnchorDetailAnnouncementActivity.class);
        EditText input = (EditText) screen.findViewById(R.id.et_announcement);
        Session.await(() -> input.getText().toString().equals("今晚八点开播"));
        // Clearing the field and then saving must be refused with the toast checked below.
        screen.findViewById(R.id.iv_clear).performClick();
        screen.findViewById(R.id.tv_save).performClick();
        // an empty announcement is refused before anything is sent
        assertEquals("公告不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("周末不播");
        screen.findViewById(R.id.tv_save).performClick();
        // A non-empty notice finishes the screen, and the server's room record then holds the new
        // text.
        Session.await(screen::isFinishing);
        assertEquals("周末不播", room.notice);
        tap(profile.findViewById(R.id.rl_living_announcement));
        // Opening the editor again must load the saved notice back from the server.
        Activity again = next(profile, AnchorDetailAnnouncementActivity.class);
        Session.await(() -> ((EditText) again.findViewById(R.id.et_announcement)).getText().toString().equals("周末不播"));
    }

    @Test
    public void roomNameIsSavedFromTheEditScreen() throws Exception {
        room = RoomEndpoints.addRoom("10001", "20001", "主播10001");
        room.name = "小熊的直播间";
        DetailActivity profile = profileFromTheLauncher();
        tap(profile.findViewById(R.id.rl_my_info));
        Activity edit = next(profile, DetailEditActivity.class);
        assertEquals("小熊的直播间", text(edit, R.id.tv_room_name_value));
        tap(edit.findViewById(R.id.rl_room_name));
        // The edit screen opens the rename screen for a result, so the test builds that screen
        // from the intent and later hands the result back.
        Intent open = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity rename = Robolectric.buildActivity(AnchorDetailRenameRoomActivity.class, open).setup().get();
        EditText input = (EditText) rename.findViewById(R.id.et_room_name);
        // A name of only spaces counts as empty and is refused.
        input.setText("  ");
        rename.findViewById(R.id.tv_save).performClick();
        assertEquals("房间名不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("熊熊夜谈");
        rename.findViewById(R.id.tv_save).performClick();
        Session.await(rename::isFinishing);
        assertEquals("熊熊夜谈", room.name);
        // Returning RESULT_OK to the edit screen makes it show the new name.
        shadowOf(edit).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals("熊熊夜谈", text(edit, R.id.tv_room_name_value));
    }

    /**
     * Writes a PNG of the given size under the given name in the cache directory and returns its
     * file URI. The bytes are PNG whatever extension the name has.
     */
    private static Uri picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void coverIsCroppedUploadedAndItsAuditShown() throws Exception {
        UploadCoverActivity screen = Robolectric.buildActivity(UploadCoverActivity.class).setup().get();
        screen.findViewById(R.id.btn_cover_selector_picture).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // a GIF is refused before any cropping
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("cover.gif", 640, 360)));
        assertEquals("封面只支持 JPG 或 PNG 图片", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("cover.png", 640, 360)));
        Dialog crop = ShadowDialog.getLatestDialog();
        // The crop dialog is ready once its progress bar is gone. OK then hands the crop to the
        // cover screen, which shows its confirm button.
        Session.await(() -> crop.findViewById(R.id.progressBar_crop).getVisibility() == View.GONE);
        crop.findViewById(R.id.tv_crop_ok).performClick();
        Session.await(() -> screen.findViewById(R.id.btn_cover_confirm).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btn_cover_confirm).performClick();
        Session.await(() -> screen.findViewById(R.id.btn_cover_audit).getVisibility() == View.VISIBLE);
        // After the upload the screen shows the server's audit state, and the server must have
        // received a non-empty file part.
        assertEquals("审核通过", text(screen, R.id.btn_cover_audit));
        assertTrue(WebServer.start().requestsTo("/ajax_upload_cover").get(0).parts.get("file").length > 0);
    }

    @Test
    public void avatarPickedFromThePhotosIsCroppedAndUploaded() throws Exception {
        Activity edit = Robolectric.buildActivity(DetailEditActivity.class).setup().get();
        edit.findViewById(R.id.rl_avator).performClick();
        // Runs 600 ms of main-looper time after the avatar row tap, before the photos button is
        // tapped.
        shadowOf(edit.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        edit.findViewById(R.id.btn_my_detail_edit_phone_photos).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("me.png", 300, 300)));
        Dialog crop = ShadowDialog.getLatestDialog();
        Session.await(() -> crop.findViewById(R.id.progressBar_crop).getVisibility() == View.GONE);
        crop.findViewById(R.id.tv_crop_ok).performClick();
        // The wait ends when the server's profile avatar equals the URL the app stored in
        // DetailConstants.
        Session.await(() -> DetailEndpoints.profile(RID).avatar != null && DetailEndpoints.profile(RID).avatar.equals(DetailConstants.avatarUrl));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }
}

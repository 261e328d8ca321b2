/*
 * Drives a logged-in anchor's QQ fan-group screens with Robolectric and checks each step against
 * HostEndpoints.qqGroups, the group lists keyed by rid, here "10001". The list screen starts the
 * add screen, and the add screen starts one editor screen per field; editField builds each editor
 * from the intent the add screen started and hands its result back with receiveResult. Changes
 * that go through the server are waited for with Session.await. Clicks go through
 * SettingsTest.click so the click guard does not drop them.
 */
package tv.panda.live.panda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.panda.live.panda.SettingsTest.click;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import standin.HostEndpoints;
import standin.Session;
import standin.Singletons;
import standin.WebServer;
import tv.panda.live.panda.qq.add.AddQQGroupActivity;
import tv.panda.live.panda.qq.edit.EditQQActivity;
import tv.panda.live.panda.qq.list.QQGroupActivity;
import tv.panda.session.AppSession;

/** P31: the anchor's QQ fan groups, from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class QQGroupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WebServer.start();
        // Clearing the groups lets the first list load come back empty, so the empty image shows.
        HostEndpoints.qqGroups.clear();
        // Resetting the AppSession singleton makes loginAnchor log in on a fresh session instead
        // of one left by another test.
        Singletons.reset(AppSession.class, "instance");
        SettingsTest.loginAnchor(app);
    }

    /** Sets a field of the add screen through its editor screen. */
    private static void editField(AddQQGroupActivity add, int row, String text) {
        click(add.findViewById(row));
        // Building the editor from the intent the add screen queued gives it the same extras, and
        // the same intent is needed again when the result is handed back.
        Intent started = shadowOf(add).getNextStartedActivityForResult().intent;
        EditQQActivity edit = Robolectric.buildActivity(EditQQActivity.class, started).setup().get();
        EditText field = edit.findViewById(R.id.ed_qq_group_text);
        field.setText("");
        // Save is disabled while the field is empty, so the text is cleared before the new value
        // is typed.
        assertFalse(edit.findViewById(R.id.btn_qq_group_ed_save).isEnabled());
        field.setText(text);
        click(edit.findViewById(R.id.btn_qq_group_ed_save));
        assertTrue(edit.isFinishing());
        // The editor's result code and intent are delivered to the add screen by hand, as
        // onActivityResult would get them.
        shadowOf(add).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    private static List<JSONObject> groups() {
        return HostEndpoints.qqGroups.get("10001");
    }

    @Test
    public void groupAddedEditedAndDeleted() throws Exception {
        ActivityController<QQGroupActivity> list = Robolectric.buildActivity(QQGroupActivity.class).setup();
        View empty = list.get().findViewById(R.id.iv_qq_group_list_empty);
        // The list loads in the background, so the test waits for the empty image before tapping
        // it.
        Session.await(() -> empty.getVisibility() == View.VISIBLE);

        click(empty);
        AddQQGroupActivity add = Robolectric.buildActivity(AddQQGroupActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        editField(add, R.id.rl_ed_qq_g_name, "粉丝一群");
        editField(add, R.id.rl_ed_qq_g_number, "123456");
        // The number row shows the text that came back from the editor.
        assertEquals("123456", ((TextView) add.findViewById(R.id.tv_ed_qq_g_number)).getText().toString());
        click(add.findViewById(R.id.btn_qq_add_save));
        // Saving goes through the server, and the add screen finishes only after that, so the test
        // waits for finishing before it reads the stored group.
        Session.await(add::isFinishing);
        assertEquals("粉丝一群", groups().get(0).getString("name"));

        // The test relies on the pause and resume cycle to make the list load again and pick up
        // the new group.
        list.pause().resume();
        RecyclerView rows = list.get().findViewById(R.id.rv_qq_group_list);
        Session.await(() -> rows.getAdapter().getItemCount() == 1);
        // The RecyclerView has no children until it is measured and laid out, here at 480 by 800,
        // so getChildAt(0) would return null without these two calls.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        View row = rows.getChildAt(0);
        assertEquals("123456", ((TextView) row.findViewById(R.id.tv_qq_g_number)).getText().toString());

        // a tap changes the group
        click(row.findViewById(R.id.rl_qq_item_root_layout));
        AddQQGroupActivity change = Robolectric.buildActivity(AddQQGroupActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        // The change screen opens already filled with the tapped group's name.
        assertEquals("粉丝一群", ((TextView) change.findViewById(R.id.tv_ed_qq_g_name)).getText().toString());
        editField(change, R.id.rl_ed_qq_g_number, "654321");
        click(change.findViewById(R.id.btn_qq_add_save));
        Session.await(change::isFinishing);
        assertEquals("654321", groups().get(0).getString("number"));
        // One group after the change shows that the edit replaced the entry instead of adding a
        // second one.
        assertEquals(1, groups().size());

        // a long press offers to delete it, and lifting the finger opens nothing
        list.pause().resume();
        // Waiting for the new number makes sure the row is read from the reloaded list and not
        // from the row shown earlier.
        Session.await(() -> "654321".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_qq_g_number)).getText().toString()));
        View held = rows.getChildAt(0).findViewById(R.id.rl_qq_item_root_layout);
        // Intents still queued are dropped so the null check below sees only what the press and
        // release started.
        shadowOf(app).clearNextStartedActivities();
        held.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the main looper 100 ms past the long-press timeout lets the long-press
        // callback run while the finger is still down.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        held.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        // After a long press, the release must not count as a tap, so no change screen is started.
        assertNull(shadowOf(list.get()).getNextStartedActivity());
        // The long press shows a dialog with a delete entry.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_qq_pop_delete));
        // The test waits for both effects: the server's list is empty and the empty image shows
        // again.
        Session.await(() -> groups().isEmpty() && empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void groupWithABadNumberIsRefused() throws Exception {
        AddQQGroupActivity add = Robolectric.setupActivity(AddQQGroupActivity.class);
        click(add.findViewById(R.id.btn_qq_add_save));
        // With both fields empty, the toast appears at once, without a server call, since it is
        // checked without waiting.
        assertEquals("请填写群名称和群号", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.tv_ed_qq_g_name)).setText("粉丝群");
        ((TextView) add.findViewById(R.id.tv_ed_qq_g_number)).setText("12ab");
        click(add.findViewById(R.id.btn_qq_add_save));
        // This refusal comes later than the empty-field toast, so the test waits for it.
        Session.await(() -> "群号应为5到11位数字".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        // The screen stays open and its save button is enabled, so the anchor can correct the
        // number and save again.
        assertTrue(add.findViewById(R.id.btn_qq_add_save).isEnabled());
    }
}

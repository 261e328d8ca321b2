/*
 * Walks the real-name application the way the screens do. The entry screen opens the form, and the
 * form opens the category picker for a result. Submitting sends the application to the server, and
 * the result screen shows the server's verdict. Robolectric does not start activities by itself,
 * so each one is built from the intent the one before it started. formWithCategory carries a form
 * up to a chosen category for the two submitting tests. setUp clears the room's stored
 * application, so each test's submission is the only one there.
 */
package tv.panda.live.sesame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;
import standin.LoginEndpoints;
import standin.RoomEndpoints;
import standin.SesameEndpoints;
import standin.Session;
import standin.WebServer;
import tv.panda.live.sesame.activity.ApplyHostActivity;
import tv.panda.live.sesame.activity.ApplyLiveTypeActivity;
import tv.panda.live.sesame.activity.HostIdentificationActivity;
import tv.panda.live.sesame.activity.HostResultActivity;

/** S3: applying to become an anchor with the real-name check, and its result. */
@RunWith(RobolectricTestRunner.class)
public class ApplyHostTest {
    /**
     * The room logged in for every test, and the key under which SesameEndpoints.applications
     * stores its application.
     */
    private static final String RID = "40001";

    @Before
    public void setUp() throws Exception {
        // Butter Knife's debouncing listener drops a click while its static enabled flag is false,
        // and it sets the flag back only from a posted task. Forcing the flag to true before each
        // test keeps a click that an earlier test left pending from swallowing the first tap here.
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
        WebServer.start();
        RoomEndpoints.addRoom(RID, "x" + RID, "小鹿");
        SesameEndpoints.applications.remove(RID);
        Session.login(RuntimeEnvironment.getApplication(), RID);
    }

    /**
     * Idling the activity's looper after the click runs the work the click posted before the test
     * reads the screen.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private HostIdentificationActivity formWithCategory() throws Exception {
        Activity start = Robolectric.buildActivity(ApplyHostActivity.class).setup().get();
        tap(start, R.id.tv_new_authenticate);
        Intent open = shadowOf(start).getNextStartedActivity();
        HostIdentificationActivity form = Robolectric.buildActivity(HostIdentificationActivity.class, open).setup().get();
        tap(form, R.id.rl_auth_category_layout);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity types = Robolectric.buildActivity(ApplyLiveTypeActivity.class, pick).setup().get();
        RecyclerView list = (RecyclerView) types.findViewById(R.id.rv_apply_live_type);
        // The test waits for the list to show, then lays it out at 480×800 by hand. Nothing draws
        // under the test, and a list that was never laid out has no child rows to click.
        Session.await(() -> list.getVisibility() == View.VISIBLE);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The second row is the category whose code the first test finds stored as "lol"; the form
        // shows that category's name instead.
        list.getChildAt(1).performClick();
        assertTrue(types.isFinishing());
        // Hands the picker's result code and intent back to the form, as the system does when a
        // picked-for-result activity finishes.
        shadowOf(form).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("英雄联盟", text(form, R.id.tv_category_text_content));
        return form;
    }

    @Test
    public void applicationIsSubmittedAndItsResultShown() throws Exception {
        HostIdentificationActivity form = formWithCategory();
        ((EditText) form.findViewById(R.id.ed_auth_input_name)).setText("王小鹿");
        ((EditText) form.findViewById(R.id.ed_auth_input_card_id)).setText("11010519491231002X");
        tap(form, R.id.btn_auth_input_submit);
        // The form finishes once its submission has been answered. Waiting on that keeps the
        // checks below from running before the server has stored anything.
        Session.await(form::isFinishing);
        // The stored application carries the picked category's code, not the name the form
        // displayed.
        assertEquals("lol", SesameEndpoints.applications.get(RID).cate);
        Intent result = shadowOf(form).getNextStartedActivity();
        // The result screen is built from the intent the form started when it finished.
        Activity shown = Robolectric.buildActivity(HostResultActivity.class, result).setup().get();
        // The result layout appears only after the result has been fetched, so the texts are read
        // after that point.
        Session.await(() -> shown.findViewById(R.id.layout_sesame_submit_result).getVisibility() == View.VISIBLE);
        assertEquals("认证已通过", text(shown, R.id.tv_sesame_auth_result));
        assertEquals("完成", text(shown, R.id.btn_sesame_auth_result));
    }

    @Test
    public void formRefusesAWrongCardNumberAndTheServerAMinor() throws Exception {
        HostIdentificationActivity form = formWithCategory();
        ((EditText) form.findViewById(R.id.ed_auth_input_name)).setText("王小鹿");
        EditText card = (EditText) form.findViewById(R.id.ed_auth_input_card_id);
        // the check character of this number is X, not 1
        card.setText("110105194912310021");
        // A number with a wrong check character is refused on the device with a toast.
        tap(form, R.id.btn_auth_input_submit);
        assertEquals("身份证号不正确", ShadowToast.getTextOfLatestToast());
        // WebServer.start() returns the server whose recorded requests are searched here. No
        // request to the apply path carried the refused number, so the check runs before anything
        // is sent.
        assertTrue(WebServer.start().requestsTo("/ajax_sesame_apply").stream().noneMatch(r -> "110105194912310021".equals(r.param("idcard"))));

        // born in 2020: a valid number the review refuses
        card.setText("110105202001010015");
        // This number passes the local check, so it is sent, and the server turns it down by the
        // applicant's age.
        tap(form, R.id.btn_auth_input_submit);
        Session.await(form::isFinishing);
        // The result screen is built without the form's intent and still shows the server's
        // refusal and its reason.
        Activity shown = Robolectric.buildActivity(HostResultActivity.class).setup().get();
        Session.await(() -> shown.findViewById(R.id.layout_sesame_submit_result).getVisibility() == View.VISIBLE);
        assertEquals("认证未通过：未满18岁", text(shown, R.id.tv_sesame_auth_result));
        // On a refusal, the result button opens the form again so the anchor can apply once more.
        tap(shown, R.id.btn_sesame_auth_result);
        assertEquals(HostIdentificationActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resultThatCannotBeFetchedIsNoRefusal() throws Exception {
        // the session ended on the server: the result request fails
        LoginEndpoints.sessions.clear();
        // With no server session, the result request fails. The screen must toast the server's
        // message and finish, keep the result layout hidden and open no other screen. A failed
        // fetch must not look like a refusal.
        Activity shown = Robolectric.buildActivity(HostResultActivity.class).setup().get();
        Session.await(shown::isFinishing);
        assertEquals("not logged in", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, shown.findViewById(R.id.layout_sesame_submit_result).getVisibility());
        assertNull(shadowOf(shown).getNextStartedActivity());
    }
}

/*
 * Drives LivePrepareActivity under Robolectric against the local WebServer and checks what its
 * presenter fills in and where each tapped control leads. Each test logs an account in, builds the
 * activity, polls with Session.await until network results reach the views, and reads started
 * intents off the activity's shadow. setUp runs before every test: it starts the server, drops the
 * cached LevelConfigManager singleton and reopens the debounce gate shared by all bound click
 * listeners, so state from an earlier test does not carry into the next. click idles the main
 * looper before each tap so that the previous tap's posted debounce reset has run.
 */
package tv.panda.live.panda.prepare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Session.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import butterknife.internal.DebouncingOnClickListener;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.RecorderEndpoints;
import standin.RoomEndpoints;
import standin.Session;
import standin.Singletons;
import standin.WebServer;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.live.panda.R;
import tv.panda.live.panda.screenrecord.activity.ScreenRecordActivity;
import tv.panda.live.res.LevelConfigManager;
import tv.panda.live.router.LiveRouter;
import tv.panda.live.util.DeviceUtil;
import tv.panda.session.AppSession;

/** P20: the live-prepare screen through its presenter. */
@RunWith(RobolectricTestRunner.class)
public class LivePrepareTest {
    /**
     * The Robolectric application, used as the context for logins and for string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WebServer.start();
        // Clears the static instance field so the level config is fetched again in this test
        // instead of being kept from an earlier one.
        Singletons.reset(LevelConfigManager.class, "instance");
        // a click's debounce re-enabling posted in an earlier test's looper never ran
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        // The field is static, so set takes a null receiver; true lets the next click through.
        debounce.set(null, true);
    }

    /** The next screen the activity started, or null. */
    private static Intent nextScreen(Activity activity) {
        // The intent is taken off the shadow's queue, so a second call returns the next one, or
        // null; the checks that nothing was started rely on that null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks a bound view once the last click's debounce has passed. */
    private static void click(Activity activity, int id) {
        // Running the queued main-looper tasks first lets the debounce listener's posted re-enable
        // happen; without it a second click in the same test would be swallowed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
    }

    @Test
    public void anchorPicksACategoryAndTheCameraOpensTheStreamScreenWithItsAddress() throws Exception {
        // Registers room 10031 with the server so that the base info and the host search answer
        // for the account logged in next.
        RoomEndpoints.addRoom("10031", "510031", "主播");
        Session.login(app, "10031");
        // setupActivity runs create, start and resume, so the presenter's requests are already out
        // when the waits begin.
        LivePrepareActivity activity = Robolectric.setupActivity(LivePrepareActivity.class);
        EditText title = activity.findViewById(R.id.ed_first_room_title);
        TextView nick = activity.findViewById(R.id.tv_first_nick_name);
        // the room's title from its base info, the anchor's name from the host search
        await(() -> "主播的直播间".equals(title.getText().toString()) && "主播".equals(nick.getText().toString()));
        // the level config is fetched half a second after the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Polls until the fetched level config has arrived, recognised by level 39 resolving to an
        // image path ending in /level/40.png.
        await(() -> LevelConfigManager.getInstance().getLevelImagePath(39).path.endsWith("/level/40.png"));
        assertEquals("房间号：10031", ((TextView) activity.findViewById(R.id.tv_room_id)).getText().toString());

        click(activity, R.id.ll_select_type_hide);
        Intent types = nextScreen(activity);
        assertEquals(TypeListActivity.class.getName(), types.getComponent().getClassName());
        // Feeds a result back as the type list would, with a display name and a type key, through
        // the activity's result handling.
        shadowOf(activity).receiveResult(types, Activity.RESULT_OK, new Intent()
                .putExtra(TypeListActivity.EXTRA_NAME, "英雄联盟").putExtra(TypeListActivity.EXTRA_TYPE_KEY, "lol"));
        assertEquals("英雄联盟", ((TextView) activity.findViewById(R.id.tv_type_selected_hide)).getText().toString());

        click(activity, R.id.btn_first_camera_hide);
        // The stream screen is started only after the stream-key request returns, so the test
        // waits for an intent to be queued before taking it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent stream = nextScreen(activity);
        // The stream screen is the one the router's vertical-live name points to, and it opens
        // with the preview flag set.
        assertEquals(LiveRouter.VERTICAL_LIVE, stream.getComponent().getClassName());
        assertTrue(stream.getBooleanExtra("INTENT_EXTRA_NAME_PREVIEW", false));
        // the stand-in handed this anchor a stream key for the channel chosen
        assertTrue(RecorderEndpoints.streamKeys.get("10031").startsWith("10031_"));
        // The session keeps the type key chosen above, lol, as its channel id.
        assertEquals("lol", AppSession.getInstance().getChannelId());

        // screen recording in the chosen category: the prepare screen gives way to the record start page
        click(activity, R.id.rl_first_lu_ping_hide);
        assertEquals(ScreenRecordActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        // Starting the record page also finishes the prepare screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declinedGpsPromptIsNotShownAgain() throws Exception {
        Session.login(app, "10001");
        Robolectric.setupActivity(LivePrepareActivity.class);
        // On first start the activity shows a location prompt as an AlertDialog; the cast fails if
        // the latest dialog is of another kind.
        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining is remembered across activity instances, as the second setup below shows with
        // no dialog at all.
        gps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("可在设置中再次开启定位", ShadowToast.getTextOfLatestToast());
        // Clears the shadow's dialog record so getLatestDialog can only return a dialog made by
        // the next activity.
        ShadowDialog.reset();
        Robolectric.setupActivity(LivePrepareActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anAccountThatIsNoAnchorYetIsSentToRegisterAndGetsNoStreamAddress() throws Exception {
        // Registers account newbie through the server's registration form, outside the app, so the
        // account exists but has no room; try-with-resources closes the response.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url("https://m.live.example/mregist")
                .post(new FormBody.Builder().add("account", "newbie").add("password", "pw").add("mobile", "13900000009").build())
                .build()).execute()) {
            assertEquals(200, page.code());
        }
        // Dropping both singletons makes the login below build a new network layer and session
        // instead of reusing those from an earlier test.
        Singletons.reset(NetImpl.class, "instance");
        Singletons.reset(AppSession.class, "instance");
        // A one-element array lets the anonymous callback set a flag that the lambda passed to
        // await can read.
        boolean[] done = {false};
        AppSession.getInstance().login(app, "newbie", "pw", "86", new AppSession.LoginCallback() {
            public void onSuccess() {
                done[0] = true;
            }

            public void onFailure(String code, String msg) {
                // A failed login fails the test with the server's message.
                throw new AssertionError(msg);
            }
        });
        await(() -> done[0]);
        LivePrepareActivity activity = Robolectric.setupActivity(LivePrepareActivity.class);

        // screen recording needs a category first
        click(activity, R.id.rl_first_lu_ping_hide);
        // With no category chosen, the record row only shows the tip string as a toast and starts
        // nothing.
        assertEquals(app.getString(R.string.pl_libpanda_tip_select_live_classification), ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(activity));

        click(activity, R.id.btn_first_camera_hide);
        // The camera button asks the server first, so its refusal toast arrives asynchronously and
        // is polled for.
        await(() -> "您还不是主播".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextScreen(activity));

        // The head image opens the anchor page, whose URI carries the device channel as the
        // __channel query parameter.
        click(activity, R.id.iv_first_head);
        Uri page = nextScreen(activity).getData();
        assertEquals("/anchor.html", page.getPath());
        assertEquals(DeviceUtil.getChannel(app), page.getQueryParameter("__channel"));
    }
}

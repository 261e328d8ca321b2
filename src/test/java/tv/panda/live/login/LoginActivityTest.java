/*
 * Exercises the launcher login against the test web server. It covers good and bad passwords, the
 * lock after repeated failures, auto-login on the next start and its end when the server drops the
 * session, the country picker, and the SMS check some accounts need. setUp starts the server,
 * resets its login records and clears the AppSession and NetImpl singletons, so no session carries
 * over between tests. Server answers arrive on the HTTP client's threads, so the tests poll with
 * await, which pumps the main looper between checks. typeAndLogin is public so other screen tests
 * can log in the same way.
 */
package tv.panda.live.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.LoginEndpoints;
import standin.RoomEndpoints;
import standin.Singletons;
import standin.WebServer;
import tv.panda.live.biz.liveinfo.LiveInfoBiz;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.live.util.PrefsUtil;
import tv.panda.session.AppSession;

/** S1: logging in on the launcher screen, and what the login rests on. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WebServer.start();
        LoginEndpoints.reset();
        Singletons.reset(AppSession.class, "instance");
        Singletons.reset(NetImpl.class, "instance");
    }

    /** Runs the main looper until done holds; the answers come on the HTTP client's threads. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 600 tries, 25 ms apart, give about 15 s before the timeout error.
        for (int i = 0; i < 600; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            // A latch that is never counted down works as a plain 25 ms sleep. This gives the
            // client threads time before queued main-thread work runs.
            new CountDownLatch(1).await(25, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("timed out");
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent awaitStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        // The lambda stores each polled intent in the array, so the one that ended the wait can be
        // returned.
        await(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Types the account and password and taps login, as a user does on the launcher. */
    public static LoginActivity typeAndLogin(LoginActivity activity, String name, String password) {
        activity.mEditName.setText(name);
        activity.mEditPwd.setText(password);
        // The binding's listener takes one click a frame.
        shadowOf(Looper.getMainLooper()).idle();
        activity.mLoginLayout.performClick();
        return activity;
    }

    @Test
    public void goodLoginStoresSessionAndOpensHostPage() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogin(activity, "anchor", "pass123");
        // The login control is disabled while the request is in flight and is enabled again once
        // the answer is handled, as checked below.
        assertFalse(activity.mLoginLayout.isEnabled());

        Intent next = awaitStarted();
        assertEquals("tv.panda.live.panda.activity.HomeActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from_login", false));
        assertTrue(AppSession.getInstance().isLoggedIn());
        assertEquals("10001", AppSession.getInstance().getUserInfo().rid);
        assertTrue(PrefsUtil.getLoginState());
        assertEquals("anchor", PrefsUtil.getUsername());
        assertTrue(activity.mLoginLayout.isEnabled());

        // The live servers know the anchor's room by the session the login set.
        RoomEndpoints.rooms.get("10001").cate = "";
        LiveInfoBiz.getInstance().modifyHostInfo(app, "cate", "lol", null);
        await(() -> "lol".equals(RoomEndpoints.rooms.get("10001").cate));
    }

    @Test
    public void verticalAnchorPassesStreamAuthToTheLiveRoom() throws Exception {
        // Granted up front, because this account's login ends on the stream screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogin(activity, "xyhost", "pass123");

        Intent next = awaitStarted();
        assertEquals("tv.panda.live.xy.activity.StreamActivity", next.getComponent().getClassName());
        // Exactly one stream auth request carried a SESSION cookie that the server issued at
        // login.
        assertEquals(1L, WebServer.start().requestsTo("/stream/auth").stream()
                .filter(req -> LoginEndpoints.sessions.containsKey(req.cookies.get("SESSION"))).count());
        assertTrue(AppSession.getInstance().shouldOpenStream());
    }

    @Test
    public void emptyFieldAndWrongPasswordShowTheirMessages() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogin(activity, "anchor", "");
        // An empty password is caught on the device; the toast shows and the control stays
        // enabled.
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.mLoginLayout.isEnabled());

        typeAndLogin(activity, "anchor", "wrong");
        // A wrong password gets the server's error with code 210, and no screen opens and no
        // session is stored.
        await(() -> "用户名或密码错误(210)".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.mLoginLayout.isEnabled());
        assertEquals("登录", activity.mTvLoginText.getText().toString());
        assertNull(nextStarted());
        assertFalse(AppSession.getInstance().isLoggedIn());

        // Three wrong passwords in a row put the account at risk: it is unlocked on the web login.
        for (int i = 0; i < 2; i++) {
            // The toast is cleared so that each wait needs a fresh error rather than the one left
            // by the attempt before. With the first attempt above, this makes three failures.
            ShadowToast.reset();
            typeAndLogin(activity, "anchor", "wrong");
            await(() -> "用户名或密码错误(210)".equals(ShadowToast.getTextOfLatestToast()));
        }
        typeAndLogin(activity, "anchor", "pass123");
        // After three failures even the right password leads to WebLoginActivity rather than the
        // host page, and no session is stored.
        assertEquals(WebLoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertFalse(AppSession.getInstance().isLoggedIn());
    }

    @Test
    public void nextStartLogsInByItselfUntilTheSessionEnds() throws Exception {
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        typeAndLogin(first.get(), "anchor", "pass123");
        awaitStarted();
        // The first screen is torn down and the AppSession singleton cleared, so the second start
        // sees only what was persisted.
        first.pause().stop().destroy();
        Singletons.reset(AppSession.class, "instance");

        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("anchor", second.mEditName.getText().toString());
        // The saved password is not shown; the field holds eight asterisks while the second screen
        // logs in without a tap.
        assertEquals("********", second.mEditPwd.getText().toString());
        Intent next = awaitStarted();
        assertEquals("tv.panda.live.panda.activity.HomeActivity", next.getComponent().getClassName());
        assertEquals("10001", AppSession.getInstance().getUserInfo().rid);

        // The server forgot the session: auto-login is turned off and the password asked for.
        LoginEndpoints.sessions.clear();
        Singletons.reset(AppSession.class, "instance");
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> "自动登录失效，请输入密码重新登录！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PrefsUtil.getLoginState());
        // The failure also empties the password field and opens no screen.
        assertEquals("", third.mEditPwd.getText().toString());
        assertNull(nextStarted());
    }

    @Test
    public void countryPickedFromTheListIsShownAndSent() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.mTvSelectedCountry.performClick();
        Intent pick = nextStarted();
        assertEquals(CountryListActivity.class.getName(), pick.getComponent().getClassName());

        CountryListActivity list = Robolectric.buildActivity(CountryListActivity.class, pick).setup().get();
        await(() -> list.mRecyclerView.getAdapter().getItemCount() > 0 && !list.mSwipeRefreshLayout.isRefreshing());
        CountryListAdapter adapter = (CountryListAdapter) list.mRecyclerView.getAdapter();
        // Position 0 is the checked entry when the list opens.
        assertEquals(0, adapter.previousCheckedPosition);
        // Nothing lays the list out here, so it is measured and laid out by hand to create the
        // holder for position 1.
        list.mRecyclerView.measure(0, 0);
        list.mRecyclerView.layout(0, 0, 480, 2000);
        // Tapping the second country finishes the list with RESULT_OK and puts its choice in the
        // result intent.
        list.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("国家/地区：中国香港", login.mTvSelectedCountry.getText().toString());
        typeAndLogin(login, "anchor", "pass123");
        // The account belongs to +86: with +852 the server does not know it.
        await(() -> "用户名或密码错误(210)".equals(ShadowToast.getTextOfLatestToast()));
        // The last login request, not the first, must carry country 852 from the picked entry.
        assertEquals("852", WebServer.start().requestsTo("/account/login").get(WebServer.start().requestsTo("/account/login").size() - 1).param("country"));
    }

    @Test
    public void loginThatMustVerifyGoesOnWithTheSmsCode() throws Exception {
        // The stored country is set to 852 before the screen opens, so this login goes out with
        // it.
        PrefsUtil.setCountry("中国香港", "852");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogin(login, "guarded", "pass123");
        Intent verify = awaitStarted();
        assertEquals(LoginNoteVerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertFalse(AppSession.getInstance().isLoggedIn());

        LoginNoteVerifyActivity screen = Robolectric.buildActivity(LoginNoteVerifyActivity.class, verify).setup().get();
        // The phone number is shown masked, and the server must record exactly one code sent.
        assertEquals("验证码已发送至 512****0003", screen.mPhoneTv.getText().toString());
        await(() -> LoginEndpoints.sentCodes.size() == 1);
        String code = LoginEndpoints.sentCodes.values().iterator().next();
        // Any code other than the one sent will do as the wrong one.
        String wrong = code.equals("000000") ? "111111" : "000000";
        // Typing a full code starts the check without a tap; a wrong code shows a toast and keeps
        // the screen open.
        screen.mVerifyCodeEdt.setText(wrong);
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        screen.mRegainTv.performClick();
        // Tapping resend replaces the code, so the wait ends when the stored code differs from the
        // first.
        await(() -> !code.equals(LoginEndpoints.sentCodes.values().iterator().next()));
        screen.mVerifyCodeEdt.setText(LoginEndpoints.sentCodes.values().iterator().next());
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(AppSession.getInstance().isLoggedIn());

        // Handing RESULT_OK back to the login screen makes it go on to the host page.
        shadowOf(login).receiveResult(verify, Activity.RESULT_OK, null);
        Intent next = awaitStarted();
        assertEquals("tv.panda.live.panda.activity.HomeActivity", next.getComponent().getClassName());
    }

    @Test
    public void smsScreenClosedBeforeItsAnswersComeTakesThemQuietly() throws Exception {
        PrefsUtil.setCountry("中国香港", "852");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogin(login, "guarded", "pass123");
        Intent verify = awaitStarted();
        WebServer server = WebServer.start();
        int sends = server.requestsTo("/account/sms/send").size();
        int checks = server.requestsTo("/account/sms/verify").size();

        // the code is sent and a wrong one checked, and the user leaves before either answer
        ActivityController<LoginNoteVerifyActivity> screen = Robolectric.buildActivity(LoginNoteVerifyActivity.class, verify).create();
        screen.get().mVerifyCodeEdt.setText("000000");
        screen.destroy();
        // Both the send and the check must reach the server beyond the counts taken above.
        await(() -> server.requestsTo("/account/sms/send").size() > sends && server.requestsTo("/account/sms/verify").size() > checks);
        // About one more second of pumping lets both answers arrive after destroy; neither may
        // show a toast.
        for (int i = 0; i < 40; i++) {
            new CountDownLatch(1).await(25, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}

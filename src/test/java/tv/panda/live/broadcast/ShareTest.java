/*
 * Covers WXEntryActivity, which receives WeChat's answer to a share, and ShareToWeiBoActivity,
 * which shares the room on Weibo. The test registers itself on the default EventBus in setUp and
 * unregisters in tearDown, so every EventMessage the screens post lands in events.
 * answerFromWeChat sends a SendMessageToWX response through the SDK channel, checks that the
 * intent it starts targets WXEntryActivity, and builds that screen from it. shareToWeibo logs in,
 * marks a Weibo package as installed, and opens the share screen with a ShareWeiBoBean. Weibo's
 * answer is then fed back through newIntent, and the screen's result is read.
 */
package tv.panda.live.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.LoginEndpoints;
import standin.Session;
import standin.Singletons;
import standin.WebServer;
import tv.panda.live.broadcast.share.ShareToWeiBoActivity;
import tv.panda.live.broadcast.share.ShareWeiBoBean;
import tv.panda.live.broadcast.wxapi.WXEntryActivity;
import tv.panda.live.event.EventMessage;
import tv.panda.live.util.PreferenceUtil;
import tv.panda.session.AppSession;

/** BC16 share to Weibo and BC17 the WeChat share callback, and the outcomes they hand on. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onEvent. The default subscriber mode delivers on the posting thread, so events can
     * be checked right after the screen is built.
     */
    private final List<EventMessage> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** WeChat opens the app's callback screen with a share's answer, through the SDK's message channel. */
    private WXEntryActivity answerFromWeChat(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=WX_APP_ID_PLACEHOLDER";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // Robolectric records the started activity instead of launching it. The recorded intent is
        // used to build the callback screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void weChatShareResultReachesTheSharePanelsListener() {
        // The stored share origin 272 comes back as the event type. ERR_OK gives shared and
        // success both true.
        PreferenceUtil.putInt(app, "SHARE_COME_TYPE", 272);
        WXEntryActivity activity = answerFromWeChat(BaseResp.ErrCode.ERR_OK);
        assertTrue(activity.isFinishing());
        assertEquals(1, events.size());
        assertEquals(272, events.get(0).type);
        assertTrue(events.get(0).shared && events.get(0).success);
    }

    @Test
    public void weChatCancelIsSharedWithoutSuccessAndFailurePostsNothing() {
        assertTrue(answerFromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        assertEquals(1, events.size());
        // Nothing stored a share origin in this test, so the type is 0. A cancel counts as shared
        // without success.
        assertEquals(0, events.get(0).type);
        assertTrue(events.get(0).shared && !events.get(0).success);
        assertTrue(answerFromWeChat(BaseResp.ErrCode.ERR_SENT_FAILED).isFinishing());
        // A send failure still finishes the screen but posts no event, so the count stays at 1.
        assertEquals(1, events.size());
    }

    private ActivityController<ShareToWeiBoActivity> shareToWeibo(String imageUrl) throws Exception {
        WebServer.start();
        LoginEndpoints.reset();
        Singletons.reset(UserSession.class, "instance");
        Singletons.reset(AppSession.class, "instance");
        Session.login(app, "10001");
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = WeiboShareSDK.WEIBO_PACKAGE;
        // Installing a package under the Weibo package name makes the share screen treat Weibo as
        // present.
        shadowOf(app.getPackageManager()).installPackage(weibo);
        Intent intent = new Intent(app, ShareToWeiBoActivity.class)
                .putExtra("SHARE_TO_WEI_BO_DATA", new ShareWeiBoBean(imageUrl, "来看我的直播"));
        return Robolectric.buildActivity(ShareToWeiBoActivity.class, intent).setup();
    }

    @Test
    public void sharesTheRoomOnWeiboAndReturnsItsAnswer() throws Exception {
        ActivityController<ShareToWeiBoActivity> controller = shareToWeibo("");
        Intent toWeibo = shadowOf(app).getNextStartedActivity();
        assertEquals(WeiboShareSDK.WEIBO_PACKAGE, toWeibo.getPackage());
        // With an empty image URL the share text is the given text followed by room 10001's
        // address, and image bytes are still attached.
        assertEquals("来看我的直播http://www.livestream.example/10001", toWeibo.getStringExtra(WeiboShareSDK.EXTRA_TEXT));
        assertNotNull(toWeibo.getByteArrayExtra(WeiboShareSDK.EXTRA_IMAGE));

        // Weibo's reply carries response code 0 and the same transaction id. The screen finishes
        // with result code 9999 and passes the code on as the share status.
        controller.newIntent(new Intent().putExtra(WeiboShareSDK.EXTRA_RESP_CODE, 0)
                .putExtra(WeiboShareSDK.EXTRA_TRANSACTION, toWeibo.getStringExtra(WeiboShareSDK.EXTRA_TRANSACTION)));
        Activity activity = controller.get();
        assertTrue(activity.isFinishing());
        assertEquals(9999, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("WEI_BO_SHARE_STATUS", -1));
    }

    @Test
    public void startedWithoutShareDataItClosesAndSharesNothing() {
        // With no share data in the intent the screen finishes at once and starts nothing.
        Activity activity = Robolectric.buildActivity(ShareToWeiBoActivity.class,
                new Intent(app, ShareToWeiBoActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anImageThatWontLoadSharesTheIconAndAReturnWithoutAnswerIsStatusOne() throws Exception {
        ActivityController<ShareToWeiBoActivity> controller = shareToWeibo("https://images.example/share/none.png");
        Intent[] toWeibo = new Intent[1];
        // The image load runs asynchronously, so the test polls until the intent to Weibo is
        // started. The array lets the lambda hand that intent out.
        Session.await(() -> (toWeibo[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(toWeibo[0].getByteArrayExtra(WeiboShareSDK.EXTRA_IMAGE));
        // An intent with no response code is reported as share status 1.
        controller.newIntent(new Intent());
        assertEquals(1, shadowOf(controller.get()).getResultIntent().getIntExtra("WEI_BO_SHARE_STATUS", -1));
    }
}

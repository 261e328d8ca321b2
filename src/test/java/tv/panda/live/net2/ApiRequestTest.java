/*
 * Covers how the biz2 requests turn server answers into callbacks. Each Heard collects reqId,
 * errCode, msg and model, and await blocks until it hears. setUp starts the WebServer, adds room
 * 2601 and logs the Session in as that room; tearDown restores the Session so a route override
 * made by one test does not reach the next. The owner is a lifecycle owner that the requests are
 * tied to.
 */
package tv.panda.live.net2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Heard;
import standin.Reply;
import standin.RoomEndpoints;
import standin.Session;
import standin.WebServer;
import tv.panda.live.biz2.anchorbadge.AnchorBadgeRequest;
import tv.panda.live.biz2.model.Pk.PkCommonModel;
import tv.panda.live.biz2.model.badge.AnchorBadgeModel;
import tv.panda.live.biz2.pk.PkApi;

/** The envelope and error paths of the biz2 requests. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Session.Owner owner = Session.owner();

    @Before
    public void setUp() throws Exception {
        WebServer.start();
        RoomEndpoints.addRoom("2601", "52601", "壬");
        Session.login(context, "2601");
    }

    @After
    public void tearDown() throws Exception {
        Session.restore();
    }

    private Heard<NormalModel<AnchorBadgeModel>> loadBadge() throws InterruptedException {
        Heard<NormalModel<AnchorBadgeModel>> heard = new Heard<>();
        AnchorBadgeRequest.getInstance().loadBadge(owner, heard);
        return heard.await();
    }

    @Test
    public void rejectedRequestGivesTheServersErrnoAndErrmsg() throws Exception {
        Heard<PkCommonModel> apply = new Heard<>();
        // 2699 is a room that setUp never added, so the server rejects the request.
        PkApi.getInstance().applyPk(owner, "2699", apply);
        apply.await();
        assertEquals("0187", apply.reqId);
        // The server's errno and errmsg come through unchanged, as errCode "2" and the message.
        assertEquals("2", apply.errCode);
        assertEquals("unknown room 2699", apply.msg);
    }

    @Test
    public void brokenOffAnswerIsANetworkFailure() throws Exception {
        // The answer is cut off partway through 4096 bytes, and a body that breaks off is reported
        // as ERROR_NETWORK.
        Session.override("api.m.live.example", "/ajax_medal_get", req -> Reply.cutOff(new byte[4096]));
        assertEquals(ApiRequest.ERROR_NETWORK, loadBadge().errCode);
    }

    @Test
    public void answerWithoutErrnoIsAFailure() throws Exception {
        // A JSON answer with data but no errno is treated as a failure: errCode "-1" and no model.
        Session.override("api.m.live.example", "/ajax_medal_get", req -> Reply.json(new JSONObject().put("data", new JSONObject())));
        Heard<NormalModel<AnchorBadgeModel>> heard = loadBadge();
        assertEquals("-1", heard.errCode);
        assertNull(heard.model);
    }

    @Test
    public void destroyedOwnerHearsNothing() throws Exception {
        WebServer server = WebServer.start();
        // The count before the call, so the wait below ends only when this request has reached the
        // server.
        int seen = server.requestsTo("/ajax_medal_get").size();
        Heard<NormalModel<AnchorBadgeModel>> heard = new Heard<>();
        AnchorBadgeRequest.getInstance().loadBadge(owner, heard);
        // Marked destroyed after the request is sent but before its answer arrives.
        owner.registry.markState(Lifecycle.State.DESTROYED);
        Session.await(() -> server.requestsTo("/ajax_medal_get").size() > seen);
        // The sleep and the trailing await give a late answer time to be delivered before the
        // check.
        Thread.sleep(300);
        Session.await(() -> true);
        // reqId stays null, so the answer was dropped once the owner was destroyed.
        assertNull(heard.reqId);
    }
}

/*
 * Exercises NetImpl against routes the WebServer answers for one host: echo returns the request's
 * parameters under "data", cached counts hits and sends Cache-Control max-age=600, slow sleeps
 * three seconds, and login sets a SESS cookie named after the "user" parameter. Async calls report
 * through Result, a Retrofit Callback that records body, failure and cancellation and then
 * releases a latch that await waits on. Sync calls return a Pair of the response and any
 * exception. setUp clears the NetImpl singleton so each test gets a newly built one.
 */
package tv.panda.live.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import standin.Reply;
import standin.Req;
import standin.Singletons;
import standin.WebServer;
import tv.panda.live.cookie.PersistentCookieJar;
import tv.panda.live.cookie.store.PersistentCookieStore;
import tv.panda.live.net.dispatch.NetImpl;

@RunWith(RobolectricTestRunner.class)
public class NetImplTest {
    private static final String HOST = "api.m.live.example";
    /**
     * Static and never reset; the cache test compares two bodies from one test, so only equality
     * matters, never the count itself.
     */
    private static final AtomicInteger hits = new AtomicInteger();
    private WebServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = WebServer.start();
        Singletons.reset(NetImpl.class, "instance");
        // The echo reply holds the request's params under "data", which is where the tests read
        // roomid, __plat and title.
        server.route(HOST, "/test/echo", req -> Reply.ok(new JSONObject(req.params)));
        server.route(HOST, "/test/cached", req -> Reply.ok(hits.incrementAndGet()).header("Cache-Control", "max-age=600"));
        server.route(HOST, "/test/slow", req -> {
            // Sleeps far longer than the 200 ms the cancel test waits, so the call is still in
            // flight when it is cancelled.
            Thread.sleep(3000);
            return Reply.ok(null);
        });
        // Max-Age makes the cookie persistent, so the store must keep it beyond the current
        // NetImpl.
        server.route(HOST, "/test/login", req -> Reply.ok(null).header("Set-Cookie", "SESS=" + req.param("user") + "; Max-Age=3600; Path=/"));
    }

    private static class Result implements Callback<ResponseBody> {
        /**
         * Counted down once, by whichever callback Retrofit calls.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String body;
        Throwable failure;
        boolean canceled;

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                body = response.body().string();
            } catch (IOException e) {
                // A body that cannot be read counts as a failure, so body stays null.
                failure = e;
            }
            done.countDown();
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            failure = t;
            // Tells a cancelled call apart from other failures, such as the refused connection in
            // unreachableServerReachesTheFailureCallback.
            canceled = call.isCanceled();
            done.countDown();
        }

        Result await() throws InterruptedException {
            // Bounds the wait at 10 seconds, so a callback that never comes fails the test instead
            // of hanging it.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void getAsyncSendsCommonParamsAndUserAgent() throws Exception {
        Map<String, String> query = new HashMap<>();
        query.put("roomid", "7");
        Result result = new Result();
        NetImpl.getInstance().getAsync(context, "echo", "https://" + HOST + "/test/echo", query, null, true, result);

        // The echoed data holds the caller's roomid along with __plat, __channel and __version,
        // which NetImpl adds to every request.
        JSONObject data = new JSONObject(result.await().body).getJSONObject("data");
        assertEquals("7", data.getString("roomid"));
        assertEquals("android", data.getString("__plat"));
        assertEquals("official", data.getString("__channel"));
        assertTrue(data.has("__version"));
        Req seen = server.requestsTo("/test/echo").get(server.requestsTo("/test/echo").size() - 1);
        // The User-Agent begins with the package name and a "/".
        assertTrue(seen.header("User-Agent").startsWith(context.getPackageName() + "/"));
        assertEquals("keep-alive", seen.header("Connection"));
    }

    @Test
    public void postSyncMovesFormParamsIntoTheQuery() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("title", "a b");
        Pair<Response<ResponseBody>, ? extends Exception> pair = NetImpl.getInstance().postSync(context, "post",
                "https://" + HOST + "/test/echo", form, false, null, null, false, null);
        assertNull(pair.second);
        assertEquals("a b", new JSONObject(pair.first.body().string()).getJSONObject("data").getString("title"));
        Req seen = server.requestsTo("/test/echo").get(server.requestsTo("/test/echo").size() - 1);
        assertEquals("POST", seen.method);
        // The form map is sent URL-encoded in the query string of the POST, a space becoming "+":
        // title "a b" arrives as title=a+b.
        assertEquals("title=a+b", seen.rawQuery);
    }

    @Test
    public void repeatedGetIsAnsweredFromTheCache() throws Exception {
        String url = "https://" + HOST + "/test/cached";
        String first = NetImpl.getInstance().getSync(context, "c", url, null, null, false).first.body().string();
        String second = NetImpl.getInstance().getSync(context, "c", url, null, null, false).first.body().string();
        assertEquals(first, second);
        // The second GET is answered from the HTTP cache within max-age=600, so the server counts
        // one request and both bodies match.
        assertEquals(1, server.requestsTo("/test/cached").size());
    }

    @Test
    public void cancelByTagEndsTheCallInFailure() throws Exception {
        Result result = new Result();
        Result other = new Result();
        NetImpl.getInstance().getAsync(context, "slow", "https://" + HOST + "/test/slow", null, null, false, result);
        NetImpl.getInstance().getAsync(context, "other", "https://" + HOST + "/test/echo", null, null, false, other);
        // Gives both calls time to reach the server before the cancel.
        Thread.sleep(200);
        // Cancelling by tag ends only the "slow" call; the "other" call still completes with a
        // body.
        NetImpl.getInstance().cancel("slow");
        assertNotNull(result.await().failure);
        assertTrue(result.canceled);
        assertNull(other.await().failure);
    }

    @Test
    public void unreachableServerReachesTheFailureCallback() throws Exception {
        Result result = new Result();
        // Port 1 on the host is expected to refuse the connection, so the failure callback runs
        // and body stays null.
        NetImpl.getInstance().getAsync(context, "down", "https://" + HOST + ":1/test/echo", null, null, false, result);
        assertNotNull(result.await().failure);
        assertNull(result.body);
    }

    @Test
    public void cookiesAreSentBackAndSurviveARebuiltStore() throws Exception {
        NetImpl net = NetImpl.getInstance();
        net.getSync(context, "login", "https://" + HOST + "/test/login?user=anchor1", null, null, false);
        net.getSync(context, "echo", "https://" + HOST + "/test/echo", null, null, false);
        List<Req> echoes = server.requestsTo("/test/echo");
        // The SESS cookie set by the login route is sent back on the next request to the same
        // host.
        assertEquals("anchor1", echoes.get(echoes.size() - 1).cookies.get("SESS"));

        // A new store built on the same context finds the cookie, so it was written to storage,
        // not only kept in memory.
        PersistentCookieStore rebuilt = new PersistentCookieStore(context);
        List<Cookie> kept = rebuilt.getCookies(HttpUrl.get("https://" + HOST + "/"));
        assertEquals(1, kept.size());
        assertEquals("anchor1", kept.get(0).value());
        boolean listed = false;
        for (Cookie cookie : net.getCookies(context)) {
            // |= keeps listed true once any cookie named SESS has been seen.
            listed |= cookie.name().equals("SESS");
        }
        assertTrue(listed);

        net.clearCookies(context);
        // clearCookies empties the stored cookies too, as a newly built store sees none.
        assertTrue(new PersistentCookieStore(context).getCookies(HttpUrl.get("https://" + HOST + "/")).isEmpty());
    }

    @Test
    public void aStoredCookieGoesOnlyToItsPathAndSecureCookiesOnlyOverHttps() {
        PersistentCookieStore store = new PersistentCookieStore(context);
        HttpUrl login = HttpUrl.get("https://" + HOST + "/account/login");
        store.add(login, Arrays.asList(Cookie.parse(login, "ACC=1; Path=/account"),
                Cookie.parse(login, "SEC=2; Path=/; Secure")));
        // At https /account/info both match: the path lies under /account and the scheme is HTTPS.
        assertEquals(2, store.getCookies(HttpUrl.get("https://" + HOST + "/account/info")).size());
        List<Cookie> other = store.getCookies(HttpUrl.get("http://" + HOST + "/room"));
        // At http /room neither matches: ACC is limited to /account, and SEC is Secure on plain
        // HTTP.
        assertTrue(other.toString(), other.isEmpty());
        // the login's cookies kept as the session's go to every host, the secure one over HTTPS only
        store.addAuthCookies(store.getCookies(HttpUrl.get("https://" + HOST + "/")));
        PersistentCookieJar jar = new PersistentCookieJar(store);
        assertEquals(1, jar.loadForRequest(HttpUrl.get("https://other.live.example/")).size());
        assertTrue(jar.loadForRequest(HttpUrl.get("http://other.live.example/")).isEmpty());
    }
}

/*
 * Checks three parts of ApiConfig and RequestHelper: the packer lookup through the config's
 * classes map, the query-string builder, and a synchronous key request to a local WebServer. In
 * the request test, one route answers with the R cookie's value, or with 403 when there is no
 * cookie. A KeyConfig subclass records the body that its isSupported check receives.
 */
package tv.panda.packer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.Reply;
import standin.WebServer;
import tv.panda.config.RequestHelper;

@RunWith(RobolectricTestRunner.class)
public class ApiConfigTest {

    /**
     * A minimal Packer with a no-argument constructor, so the config can create it from its class.
     * newPacket and pack do no real work.
     */
    public static class CountingPacker implements Packer {
        @Override public Object newPacket() { return "ping"; }
        @Override public Object pack(Object source) { return source; }
    }

    /** A protocol config as the socket clients write one: a key URL and a check of its answer. */
    static class KeyConfig extends ApiConfig {
        final String key;
        /**
         * The last answer body passed to isSupported. It is null until a check has run.
         */
        String checked;

        KeyConfig(String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public boolean isSupported(String name) {
            checked = name;
            // Accepts an answer only if its body contains errno 0 in JSON form.
            return name.contains("\"errno\":0");
        }
    }

    @Test
    public void packerRegistryCreatesTheRegisteredClassOnce() {
        ApiConfig config = new ApiConfig();
        assertNull(config.getPacker());
        // A class under the key that is not a Packer still yields null, so getPacker checks the
        // type and not only the key.
        config.classes.put("cls_packer", String.class);
        assertNull(config.getPacker());
        config.classes.put("cls_packer", CountingPacker.class);
        Packer packer = config.getPacker();
        assertTrue(packer instanceof CountingPacker);
        // The second call returns the same instance: the packer is created once and then kept.
        assertSame(packer, config.getPacker());
        assertSame(CountingPacker.class, config.findClass("cls_packer"));
    }

    @Test
    public void buildUrlSkipsEmptyKeysAndNullValues() {
        ApiConfig config = new ApiConfig();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("rid", "9");
        // The empty key and the null value are dropped. Because the map is a LinkedHashMap, the
        // remaining pairs keep insertion order, giving rid=9 then plat=android.
        params.put("", "x");
        params.put("token", null);
        params.put("plat", "android");
        assertEquals("https://h/p?rid=9&plat=android", config.buildUrl("https://h/p", params, true));
        // With false, the pairs are joined with an ampersand straight after the URL, as for a URL
        // that already carries a query.
        assertEquals("https://h/p&rid=9&plat=android", config.buildUrl("https://h/p", params, false));
        // An empty base URL, or a null map on the next line, yields an empty string.
        assertEquals("", config.buildUrl("", params, true));
        assertEquals("", config.buildUrl("https://h/p", null, true));
    }

    @Test
    public void requestHelperSendsTheCookieAndChecksTheAnswer() throws Exception {
        WebServer server = WebServer.start();
        server.route("api.m.live.example", "/test/key", req -> req.cookies.containsKey("R")
                ? Reply.ok(req.cookies.get("R")) : Reply.error(403, "no cookie"));
        KeyConfig config = new KeyConfig("https://api.m.live.example/test/key");
        assertTrue(new RequestHelper(config, "R=rid42").requestSync());
        assertTrue(config.checked.contains("rid42"));
        // Without a cookie the route answers 403, and requestSync reports false.
        assertFalse(new RequestHelper(config, null).requestSync());

        // Port 1 is not the server's port, so the request fails. The check is then expected to
        // have received an empty string.
        KeyConfig down = new KeyConfig("https://api.m.live.example:1/test/key");
        assertFalse(new RequestHelper(down, "R=1").requestSync());
        assertEquals("", down.checked);
    }
}

package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's web servers: the made-up hosts (*.example, see stubs/hosts) are pointed
 * at 127.0.0.1 (or the address the standin.address setting names), where this answers HTTPS on
 * 443 and HTTP on 80. Requests are routed on the Host
 * header and the path; each module (the *Endpoints classes) registers its routes and keeps its
 * own state, answering from that state and from the request. Every request is kept in
 * {@link #requests} so a caller can see what the app sent.
 */
public final class WebServer {
    /** Answers one request. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static WebServer instance;

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    public final List<Req> requests = new CopyOnWriteArrayList<>();
    private HttpsServer https;
    private HttpServer http;

    /** Starts both listeners once per JVM and registers every module; later calls return the same server. */
    public static synchronized WebServer start() throws Exception {
        if (instance == null) {
            WebServer server = new WebServer();
            server.listen();
            StatsEndpoints.register(server);
            FileEndpoints.register(server);
            RecorderEndpoints.register(server);
            LoginEndpoints.register(server);
            RoomEndpoints.register(server);
            AnchorEndpoints.register(server);
            PkEndpoints.register(server);
            AssistEndpoints.register(server);
            QuizEndpoints.register(server);
            XyEventEndpoints.register(server);
            XyEndpoints.register(server);
            RoomInfoEndpoints.register(server);
            ChatEndpoints.register(server);
            GuessingEndpoints.register(server);
            HostEndpoints.register(server);
            LiveEndpoints.register(server);
            StreamEndpoints.register(server);
            LiveRoomEndpoints.register(server);
            DetailEndpoints.register(server);
            SesameEndpoints.register(server);
            SocketServer.register(server);
            instance = server;
        }
        return instance;
    }

    /** Registers a handler for a path on one host, or on every host when host is "*". */
    public void route(String host, String path, Handler handler) {
        routes.put(host + path, handler);
    }

    /** The requests seen on a path, oldest first. */
    public List<Req> requestsTo(String path) {
        List<Req> out = new CopyOnWriteArrayList<>();
        for (Req req : requests) {
            if (req.path.equals(path)) {
                out.add(req);
            }
        }
        return out;
    }

    private void listen() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, password);
        // The first provider's TLS: under Robolectric that is Conscrypt, which the JDK's own
        // server-side TLS can't run beside (notes/https.md).
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(address(), 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", exchange -> serve("https", exchange));
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        http = HttpServer.create(new InetSocketAddress(address(), 80), 50);
        http.createContext("/", exchange -> serve("http", exchange));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** The loopback address the stand-ins listen on: the one stubs/hosts points the hosts at. */
    public static String address() {
        return System.getProperty("standin.address", "127.0.0.1");
    }

    private void serve(String scheme, HttpExchange exchange) throws java.io.IOException {
        Reply reply;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            Req req = new Req(scheme, exchange, body.toByteArray());
            requests.add(req);
            Handler handler = routes.get(req.host + req.path);
            if (handler == null) {
                handler = routes.get("*" + req.path);
            }
            reply = handler == null ? Reply.status(404, "no route " + req.host + req.path) : handler.handle(req);
        } catch (Throwable e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        // A reply that breaks off throws here; the server then drops the connection.
        reply.send(exchange);
        exchange.close();
    }

    /** Writes the bytes with the status, as a reply helper for handlers that stream. */
    static void write(HttpExchange exchange, int status, long length, byte[] bytes) throws java.io.IOException {
        exchange.sendResponseHeaders(status, length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.flush();
        if (length > bytes.length) {
            throw new java.io.IOException("reply broken off");
        }
        out.close();
    }
}

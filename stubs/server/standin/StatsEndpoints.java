package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the statistics servers: the device server (config and fingerprint) and the RBI
 * report server (events, locations, cached event files, log uploads).
 */
public final class StatsEndpoints {
    /** Fingerprints handed out, by the device id they were made from. */
    public static final Map<String, String> pdfts = new ConcurrentHashMap<>();
    /** Every event reported, as its decoded parameters. */
    public static final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    /** Location pings: the "location" and "roomid" of each. */
    public static final List<String> locations = new CopyOnWriteArrayList<>();
    /** Log files uploaded, by file name. */
    public static final Map<String, String> logs = new ConcurrentHashMap<>();

    static void register(WebServer server) {
        String device = "device.gate.stats.example";
        String rbi = "dd.stats.example";
        server.route(device, "/device/conf", req -> {
            if (req.param("os") == null || req.param("sdkver") == null) {
                return Reply.error(1, "os and sdkver are required");
            }
            return Reply.ok(new JSONObject().put("os", req.param("os")).put("sdkver", req.param("sdkver"))
                    .put("devices", pdfts.size()));
        });
        server.route(device, "/pdft", req -> {
            String data = req.param("data");
            if (!"POST".equals(req.method) || data == null || data.isEmpty()) {
                return Reply.error(1, "data is required");
            }
            String pdft = pdfts.computeIfAbsent(data, StatsEndpoints::hash);
            return Reply.ok(new JSONObject().put("pdft", pdft));
        });
        server.route(rbi, "/rbi", req -> {
            List<String> encoded = Req.multi(req.rawQuery).get("e");
            if (encoded == null) {
                return Reply.error(1, "no events");
            }
            for (String event : encoded) {
                events.add(withCommon(event, req));
            }
            return Reply.ok(new JSONObject().put("received", encoded.size()));
        });
        server.route(rbi, "/location", req -> {
            locations.add(req.param("location") + "@" + req.param("roomid"));
            return Reply.ok(new JSONObject().put("location", req.param("location")));
        });
        server.route(rbi, "/statistics", req -> {
            events.add(new java.util.LinkedHashMap<>(req.params));
            return Reply.ok(null);
        });
        server.route(rbi, "/filedata", req -> {
            List<String> lines = new ArrayList<>();
            for (String line : req.text().split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line);
                }
            }
            if (lines.isEmpty()) {
                return Reply.error(1, "empty file");
            }
            for (String line : lines) {
                events.add(withCommon(line, req));
            }
            return Reply.ok(new JSONArray().put(lines.size()));
        });
        server.route(rbi, "/client", req -> {
            byte[] file = req.parts.get("file");
            byte[] name = req.parts.get("file.filename");
            if (file == null || name == null) {
                return Reply.error(1, "file is required");
            }
            logs.put(new String(name, StandardCharsets.UTF_8), new String(file, StandardCharsets.UTF_8));
            return Reply.ok(null);
        });
    }

    private static Map<String, String> withCommon(String encoded, Req req) {
        Map<String, String> event = new java.util.LinkedHashMap<>();
        Req.parseForm(encoded, event);
        for (String key : new String[]{"__plat", "__version", "pdft"}) {
            if (req.param(key) != null) {
                event.put(key, req.param(key));
            }
        }
        return event;
    }

    private static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                out.append(String.format("%02x", digest[i]));
            }
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

package standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the file and speed-test servers, on every host: a download of a given size, a
 * download that breaks off half way, and an upload that keeps what it was sent.
 */
public final class FileEndpoints {
    /** Uploaded files, by part name and file name ("name/filename"), with their size. */
    public static final Map<String, Integer> uploads = new ConcurrentHashMap<>();

    static void register(WebServer server) {
        server.route("*", "/speed/download", req -> Reply.bytes(pattern(size(req)), "application/octet-stream"));
        server.route("*", "/speed/broken", req -> Reply.cutOff(pattern(size(req))));
        server.route("*", "/speed/upload", req -> {
            int total = 0;
            for (Map.Entry<String, byte[]> part : req.parts.entrySet()) {
                byte[] name = req.parts.get(part.getKey() + ".filename");
                if (name != null) {
                    uploads.put(part.getKey() + "/" + new String(name, "UTF-8"), part.getValue().length);
                    total += part.getValue().length;
                }
            }
            if (total == 0) {
                return Reply.error(1, "no file");
            }
            return Reply.ok(new JSONObject().put("size", total));
        });
    }

    private static int size(Req req) {
        String size = req.param("size");
        return size == null ? 1024 : Integer.parseInt(size);
    }

    private static byte[] pattern(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i % 251);
        }
        return bytes;
    }
}

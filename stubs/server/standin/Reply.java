package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What a handler answers: a status, a body and its headers. */
public final class Reply {
    final int status;
    final byte[] body;
    final String contentType;
    final List<String[]> headers = new ArrayList<>();
    long announced = -1;

    Reply(int status, byte[] body, String contentType) {
        this.status = status;
        this.body = body;
        this.contentType = contentType;
    }

    /** The app's envelope for success: {"errno":0,"errmsg":"","data":data}. */
    public static Reply ok(Object data) throws Exception {
        return json(new JSONObject().put("errno", 0).put("errmsg", "").put("data", data == null ? JSONObject.NULL : data));
    }

    /** The app's envelope for a rejected request. */
    public static Reply error(int errno, String errmsg) throws Exception {
        return json(new JSONObject().put("errno", errno).put("errmsg", errmsg));
    }

    public static Reply json(JSONObject json) {
        return new Reply(200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    public static Reply bytes(byte[] body, String contentType) {
        return new Reply(200, body, contentType);
    }

    public static Reply status(int status, String text) {
        return new Reply(status, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    /** Announces the whole length of bytes but sends only the first half, then drops the connection. */
    public static Reply cutOff(byte[] bytes) {
        Reply reply = new Reply(200, java.util.Arrays.copyOf(bytes, bytes.length / 2), "application/octet-stream");
        reply.announced = bytes.length;
        return reply;
    }

    public Reply header(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }

    void send(HttpExchange exchange) throws java.io.IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        for (String[] header : headers) {
            exchange.getResponseHeaders().add(header[0], header[1]);
        }
        WebServer.write(exchange, status, announced >= 0 ? announced : body.length == 0 ? -1 : body.length, body);
    }
}

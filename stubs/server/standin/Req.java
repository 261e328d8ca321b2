package standin;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** One request as the stand-in server saw it. */
public final class Req {
    public final String scheme;
    public final String method;
    public final String host;
    public final String path;
    public final String rawQuery;
    /** Query parameters, then form fields of a url-encoded body (a field wins over a query value). */
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, List<String>> headers = new HashMap<>();
    public final Map<String, String> cookies = new HashMap<>();
    /** Parts of a multipart body: name to content; file names under "name.filename". */
    public final Map<String, byte[]> parts = new LinkedHashMap<>();
    public final byte[] body;

    Req(String scheme, HttpExchange exchange, byte[] body) {
        this.scheme = scheme;
        this.method = exchange.getRequestMethod();
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        this.host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
        this.path = exchange.getRequestURI().getPath();
        this.rawQuery = exchange.getRequestURI().getRawQuery();
        this.body = body;
        for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            headers.put(entry.getKey().toLowerCase(Locale.US), entry.getValue());
        }
        parseForm(rawQuery, params);
        String type = header("content-type");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text(), params);
        } else if (type.startsWith("multipart/")) {
            parseMultipart(type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
        for (String line : header("cookie").split(";")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                cookies.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    public String header(String name) {
        List<String> values = headers.get(name.toLowerCase(Locale.US));
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    public String param(String name) {
        return params.get(name);
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** All values of a query or form parameter, in order. */
    public static Map<String, List<String>> multi(String form) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                out.computeIfAbsent(key, k -> new java.util.ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return out;
    }

    static void parseForm(String form, Map<String, String> into) {
        for (Map.Entry<String, List<String>> entry : multi(form).entrySet()) {
            into.put(entry.getKey(), entry.getValue().get(0));
        }
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private void parseMultipart(String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String section : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = section.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = section.substring(0, split);
            String content = section.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = head.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name, bytes);
            if (head.contains("filename=\"")) {
                parts.put(name + ".filename", head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1").getBytes(StandardCharsets.UTF_8));
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}

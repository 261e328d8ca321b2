/*
 * Builds a query string from either a flat map or a map of value lists and attaches it to a URL.
 * Both entry points feed every pair through append, which puts '&' between pairs and skips null
 * names or values. join then picks the separator that goes between the URL and the query.
 */
package tv.panda.live.net.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Appends query parameters to a URL. Values are UTF-8 form-encoded; a URL that already has a
 * query gets the new pairs after '&'.
 */
public class UrlUtils {

    public static String buildUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            append(query, entry.getKey(), entry.getValue());
        }
        return join(url, query);
    }

    public static String buildUrlWithLists(String url, Map<String, List<String>> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            // A null list counts as no values, so that name adds nothing to the query.
            List<String> values = entry.getValue() == null ? Collections.<String>emptyList() : entry.getValue();
            for (String value : values) {
                append(query, entry.getKey(), value);
            }
        }
        return join(url, query);
    }

    private static void append(StringBuilder query, String key, String value) {
        if (key == null || value == null) {
            return;
        }
        if (query.length() > 0) {
            query.append('&');
        }
        try {
            // Only the value is encoded; the name goes in as given. Example: key "q" with value "a
            // b" gives "q=a+b".
            query.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            query.append(key).append('=').append(value);
        }
    }

    private static String join(String url, StringBuilder query) {
        // If every pair was skipped, the URL comes back unchanged, with no '?' added.
        if (query.length() == 0) {
            return url;
        }
        if (url.indexOf('?') < 0) {
            return url + "?" + query;
        }
        // Example: "a?x=1" with query "y=2" gives "a?x=1&y=2", while "a?" gives "a?y=2" with no
        // extra separator.
        return url.endsWith("?") || url.endsWith("&") ? url + query : url + "&" + query;
    }
}

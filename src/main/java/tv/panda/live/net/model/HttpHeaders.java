/*
 * Stores headers by name and skips any pair with a null name or value. A repeated name keeps its
 * first position but takes the newest value.
 */
package tv.panda.live.net.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers, one value per name, in the order they were put.
 */
public class HttpHeaders {
    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }

    public void put(HttpHeaders headers) {
        if (headers != null) {
            // Merging copies entry by entry through put, so on shared names the other object's
            // values win.
            for (Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }
}

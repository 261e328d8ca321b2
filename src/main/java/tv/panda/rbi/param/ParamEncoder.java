/*
 * Builds a deterministic query string from a parameter map. Sorting the keys means equal maps
 * always encode the same way.
 */
package tv.panda.rbi.param;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns an event's parameters into "k=v&k=v", keys in sorted order, values UTF-8 form-encoded.
 * A null map gives "".
 */
public class ParamEncoder {
    public static String encode(HashMap<String, String> params) {
        if (params == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        // The TreeMap copy orders the keys, so {b="2 c", a="1"} gives "a=1&b=2+c". Keys are
        // written as they are.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (out.length() > 0) {
                out.append('&');
            }
            // String.valueOf turns a null value into the text "null" before it is encoded.
            out.append(entry.getKey()).append('=').append(encode(String.valueOf(entry.getValue())));
        }
        return out.toString();
    }

    private static String encode(String value) {
        try {
            // URLEncoder uses form encoding, so a space becomes "+".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this fallback to the raw value is not reached.
            return value;
        }
    }
}

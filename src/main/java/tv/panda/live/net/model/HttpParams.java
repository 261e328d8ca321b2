/*
 * Gathers text and file parameters in two ordered maps from name to list. Every put appends to
 * that name's list, which listOf creates on first use, so a repeated name builds up values instead
 * of replacing them.
 */
package tv.panda.live.net.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request parameters: text values and files, each name holding one or more values.
 */
public class HttpParams {
    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, List<File>> fileParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            listOf(urlParamsMap, key).add(value);
        }
    }

    public void put(String key, File file) {
        if (key != null && file != null) {
            listOf(fileParamsMap, key).add(file);
        }
    }

    /**
     * Example: if this has a=[1] and the other has a=[2], b=[3], then afterwards this has a=[1,2],
     * b=[3], kept in first-seen key order.
     */
    public void put(HttpParams params) {
        if (params != null) {
            for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                listOf(urlParamsMap, entry.getKey()).addAll(entry.getValue());
            }
            for (Map.Entry<String, List<File>> entry : params.fileParamsMap.entrySet()) {
                listOf(fileParamsMap, entry.getKey()).addAll(entry.getValue());
            }
        }
    }

    /**
     * Returns the list stored under key, first putting an empty ArrayList there when none exists,
     * so callers can add to the result directly.
     */
    private static <T> List<T> listOf(Map<String, List<T>> map, String key) {
        List<T> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        return list;
    }
}

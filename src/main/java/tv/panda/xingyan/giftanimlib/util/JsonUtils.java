/*
 * Parses JSON into an object of the given Type with a new Gson instance, returning null when
 * parsing throws.
 */
package tv.panda.xingyan.giftanimlib.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {

    /**
     * T is inferred at the call site; if it does not match typeOfT, the caller gets a
     * ClassCastException on assignment.
     */
    static public <T> T fromJson2(String json, Type typeOfT) {
        T data = null;
        try {
            Gson gson = new Gson();
            data = gson.fromJson(json, typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}

/*
 * Parses JSON into the given type and returns null when parsing throws.
 */
package tv.panda.live.xy.sdk.json;

import java.lang.reflect.Type;

import tv.panda.live.util.GsonUtils;

public class GsonHelper {
    public static <T> T fromJson(String json, Type type){
        Object bean = null;
        try {
             bean = GsonUtils.fromJson(json, type);
        }catch (Exception e){
        }
        return (T) bean;
    }
}

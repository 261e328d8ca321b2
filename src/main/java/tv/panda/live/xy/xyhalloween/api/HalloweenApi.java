/*
 * Fetches the Halloween event status for a room through the inherited XYBiz request plumbing and
 * turns the data.halloween JSON object into a HalloweenBean. A lazily created singleton is shared
 * until clearInstance drops it. A parsed bean is handed to callback.onSuccess through post, and a
 * network failure goes to notifyError. A response without a halloween object produces no onSuccess
 * call.
 */
package tv.panda.live.xy.xyhalloween.api;

import android.content.Context;

import org.json.JSONObject;

import okhttp3.ResponseBody;

import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.bean.ApiError;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.log.Logger;
import tv.panda.live.util.Triple3;
import tv.panda.live.xy.xyhalloween.bean.HalloweenBean;

public class HalloweenApi extends XYBiz {

    /**
     * Created on the first getInstance call and reset to null by clearInstance.
     */
    private static HalloweenApi instance;

    protected HalloweenApi() {
        super();
    }

    /**
     * Checks again inside the lock so two threads racing past the first null check build only one
     * instance.
     */
    public static HalloweenApi getInstance() {
        if (instance == null) {
            synchronized (HalloweenApi.class) {
                if (instance == null) {
                    instance = new HalloweenApi();
                }
            }
        }
        return instance;
    }

    /**
     * 清除单例
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * 请求万圣节活动状态
     *
     * @param context 上下文
     * @param tag 标签
     * @param hostId 主播xid
     * @param rid 主播房间rid
     * @param callback 回调
     */
    public void fetchStatus(final Context context, String tag, String hostId, String rid, final HalloweenCallback callback) {
        // The rid argument fills the hostid query parameter and hostId fills xid.
        String url = String.format("%s/room/tempstatus?hostid=%s&xid=%s", "https://m.api.streaming.example", rid, hostId);
        request(context, tag, url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // The callback is handed to parseResponse; a true first value means the response
                // parsed, with the body JSON in third.
                Triple3<Boolean, ApiError, JSONObject> representL = parseResponse(response, callback);
                if (representL.first == true) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = representL.third.optJSONObject("data");
                    } catch (Exception e) {
                        Logger.error("HalloweenBiz", e);
                    }
                    if (jsonObj != null) {
                        HalloweenBean bean = null;
                        if (jsonObj.has("halloween")) { //万圣节活动
                            JSONObject hwJson = jsonObj.optJSONObject("halloween");
                            if (hwJson != null) {
                                bean = new HalloweenBean();
                                // Missing keys fall back to the same defaults as HalloweenBean's
                                // fields.
                                bean.status = hwJson.optInt("status", 0);
                                bean.maxStep = hwJson.optInt("maxstep", 5);
                                bean.step = hwJson.optInt("step", 1);
                                bean.max = hwJson.optDouble("max", (double) 10000);
                                bean.current = hwJson.optDouble("current", (double) 0);
                            }
                        }
                        if (bean != null) {
                            final HalloweenBean finalBean = bean;
                            // Delivered through the inherited post rather than directly from this
                            // response callback.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(finalBean);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                // Any transport failure is reported with the NETWORK error code and message.
                notifyError(PandaBiz.Error.NETWORK.code(), PandaBiz.Error.NETWORK.msg(), callback);
            }
        });
    }

    /**
     * Adds the success method to PandaBiz.Callback, whose failure method receives the code and
     * message.
     */
    public interface HalloweenCallback extends PandaBiz.Callback {

        void onSuccess(HalloweenBean bean);
    }

}

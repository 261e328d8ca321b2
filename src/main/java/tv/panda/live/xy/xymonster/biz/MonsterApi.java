/*
 * Fetches a room's monster status over HTTP through a lazily created singleton built on XYBiz.
 * loadStatus formats the request address from rid and xid and sends it through the inherited
 * request. On a response it reads data.monster into a MonsterBean and hands it to onMonster
 * through the inherited post; a transport failure goes to notifyError with the network error code.
 * reset drops the instance so the next getInstance builds a new one.
 */
package tv.panda.live.xy.xymonster.biz;

import android.content.Context;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.bean.ApiError;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.log.Logger;
import tv.panda.live.util.Triple3;
import tv.panda.live.xy.xymonster.bean.MonsterBean;

public class MonsterApi extends XYBiz {

    static private MonsterApi instance4;

    protected MonsterApi() {

    }


    public static MonsterApi getInstance() {
        if (instance4 == null) {
            synchronized (MonsterApi.class) {
                // The second check inside the class lock makes two threads racing here create only
                // one instance.
                if (instance4 == null) {
                    instance4 = new MonsterApi();
                }
            }
        }
        return instance4;
    }

    public static void reset() {
        instance4 = null;
    }


    public void loadStatus(Context context, String tag, String xid, final String rid, final MonsterCallback callback) {
        String monsterUrl = "https://m.api.stream.example/room/tempstatus?hostid=%s&xid=%s";
        // rid fills the hostid parameter and xid fills the second one, in that order.
        String url = String.format(monsterUrl, rid, xid);
        request(context, tag, url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Triple3<Boolean, ApiError, JSONObject> error = parseResponse(response, callback);
                // The body is read only when the triple's first element is true; otherwise
                // onResponse does nothing more.
                if (error.first) {
                    JSONObject json = null;
                    try {
                        json = error.third.optJSONObject("data");
                    } catch (Exception e) {
                        Logger.printException("MonsterBiz", e);
                    }
                    if (json != null) {
                        MonsterBean bean = null;
                        if (json.has("monster")) {
                            JSONObject itemJson = json.optJSONObject("monster");
                            if (itemJson != null) {
                                bean = new MonsterBean();
                                // Absent fields become 0 here, not the MonsterBean defaults, and a
                                // status of 0 keeps MonsterView hidden.
                                bean.status = itemJson.optInt("status", 0);
                                bean.step = itemJson.optInt("step", 0);
                                bean.max = itemJson.optDouble("max", 0);
                                bean.current = itemJson.optDouble("current", 0);
                                bean.leftTime = itemJson.optLong("lefttime", 0);
                            }
                        }
                        // Without a monster object, this method sends neither onMonster nor an
                        // error.
                        if (bean != null) {
                            final MonsterBean finalBean = bean;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onMonster(finalBean);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                notifyError(PandaBiz.Error.NETWORK.code(), PandaBiz.Error.NETWORK.msg(), callback);
            }
        });
    }


    public interface MonsterCallback extends PandaBiz.Callback {
        void onMonster(MonsterBean data);
    }

}

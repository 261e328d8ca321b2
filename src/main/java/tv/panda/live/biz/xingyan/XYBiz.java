package tv.panda.live.biz.xingyan;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import tv.panda.live.biz.PandaBiz;
import tv.panda.live.log.Logger;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.live.util.SignedResult;

/**
 * Base of the xingyan API facades: requests with query maps or bodies, and the request sign.
 */
public class XYBiz extends PandaBiz {

    private static XYBiz instance;

    protected XYBiz() {
    }

    public static XYBiz getInstance() {
        if (instance == null) {
            synchronized (XYBiz.class) {
                if (instance == null) {
                    instance = new XYBiz();
                }
            }
        }
        return instance;
    }

    /**
     * Signs a request of the room: the MD5 (hex) of key, rid, ptTime and plat. Without a rid or a
     * ptTime there is nothing to sign and the first value is false; the caller reports that.
     */
    protected SignedResult<Boolean, String> makeSign(Context context, String key, String rid, String ptTime,
                                                     String plat, Callback callback) {
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(ptTime)) {
            return new SignedResult<>(false, null);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((key + rid + ptTime + plat).getBytes("UTF-8"));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                sign.append(String.format("%02x", b & 0xff));
            }
            return new SignedResult<>(true, sign.toString());
        } catch (Exception e) {
            Logger.error("XYBiz", e);
            return new SignedResult<>(false, null);
        }
    }

    /** The broadcast's API host (push URL, room edits, network check). */
    private static final String STREAM_API = "https://m.api.streaming.example";

    public interface HostListCallback extends Callback {
        void onSuccess(tv.panda.live.biz.bean.stream.HostListInfo info);
    }

    /**
     * The hosts and pages the network check tries, read on the calling (worker) thread: returned,
     * and handed to the callback when there is one. Null when they can't be had.
     */
    public tv.panda.live.biz.bean.stream.HostListInfo getHostList(Context context, String tag, String rid, String ptTime,
                                                                  String plat, String version, String guid,
                                                                  final HostListCallback callback) {
        SignedResult<Boolean, String> signRes = makeSign(context, "", rid, ptTime, plat, callback);
        if (!signRes.first) {
            notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
            return null;
        }
        Map<String, String> params = signedParams(rid, ptTime, plat, signRes.second);
        params.put("__version", version);
        params.put("guid", guid);
        android.util.Pair<retrofit2.Response<ResponseBody>, ? extends Exception> answer = NetImpl.getInstance()
                .getSync(context, tag, STREAM_API + "/netcheck/hostlist", params, null, false);
        tv.panda.live.util.Triple3<Boolean, tv.panda.live.biz.bean.ApiError, org.json.JSONObject> res = parseResponse(answer.first, callback);
        if (!res.first) {
            return null;
        }
        org.json.JSONObject data = res.third.optJSONObject("data");
        if (data == null) {
            notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
            return null;
        }
        final tv.panda.live.biz.bean.stream.HostListInfo info = new tv.panda.live.biz.bean.stream.HostListInfo();
        info.hosts = new java.util.ArrayList<>();
        org.json.JSONArray hosts = data.optJSONArray("hosts");
        for (int i = 0; hosts != null && i < hosts.length(); i++) {
            org.json.JSONObject item = hosts.optJSONObject(i);
            tv.panda.live.biz.bean.stream.HostListInfo.Host host = new tv.panda.live.biz.bean.stream.HostListInfo.Host();
            host.host = item.optString("host");
            host.pingCount = item.optInt("ping");
            host.port = item.optInt("port");
            host.trace = item.optInt("trace") == 1;
            info.hosts.add(host);
        }
        info.requests = new java.util.ArrayList<>();
        org.json.JSONArray requests = data.optJSONArray("requests");
        for (int i = 0; requests != null && i < requests.length(); i++) {
            info.requests.add(requests.optString(i));
        }
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(info);
                }
            });
        }
        return info;
    }

    /** Uploads the network check's result (JSON text) as a form; the answer is not read. */
    public void uploadHostListResult(Context context, String tag, String rid, String xid, String ptTime, String plat,
                                     String version, String result) {
        SignedResult<Boolean, String> signRes = makeSign(context, "", rid, ptTime, plat, null);
        if (!signRes.first) {
            return;
        }
        Map<String, String> params = signedParams(rid, ptTime, plat, signRes.second);
        params.put("xid", xid);
        params.put("__version", version);
        params.put("result", result);
        NetImpl.getInstance().postSync(context, tag, STREAM_API + "/netcheck/upload", params, true, null, null, false, null);
    }

    private Map<String, String> signedParams(String rid, String ptTime, String plat, String sign) {
        Map<String, String> params = new java.util.HashMap<>();
        params.put("rid", rid);
        params.put("pt_time", ptTime);
        params.put("_plat", plat);
        params.put("sign", sign);
        return params;
    }

    protected void requestWithQuery(Context context, String tag, String url, Map<String, String> params,
                                    Map<String, String> headers, boolean addCommonParams,
                                    retrofit2.Callback<ResponseBody> callback) {
        NetImpl.getInstance().getAsync(context, tag, url, params, headers, addCommonParams, callback);
    }

    /**
     * POST through NetImpl.postAsync, whose arguments these are in the same order.
     */
    protected void requestWithBody(Context context, String tag, String url, Map<String, String> urlParams,
                                   Map<String, String> params, boolean inBody, Map<String, String> headers,
                                   MultipartBody body, boolean addCommonParams,
                                   retrofit2.Callback<ResponseBody> callback) {
        NetImpl.getInstance().postAsync(context, tag, url, urlParams, params, inBody, headers, body,
                addCommonParams, callback);
    }

    protected String encodeParam(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }
}

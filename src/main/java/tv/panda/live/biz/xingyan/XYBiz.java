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

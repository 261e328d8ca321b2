/*
 * Sends the assistant's server calls: signed start and close requests, network speed reports and
 * screenshot uploads. Start, close and speed reporting each sign rid, ptTime and plat with
 * makeSign first and send nothing when signing fails; the signature and those values then go into
 * the query passed to requestWithQuery. The public reportSpeed runs an upload or download test
 * through NetAnalysisBiz, and the test's result callback feeds the private reportSpeed, which
 * sends the measured value and ignores the reply. Start and close check the reply with
 * parseResponse and deliver onSuccess through post, while the screenshot upload ignores its reply.
 */
package tv.panda.live.biz.xingyan;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.bean.ApiError;
import tv.panda.live.biz.xingyan.assist.screenshot.ScreenShotUtil;
import tv.panda.live.log.Logger;
import tv.panda.live.util.DeviceUtil;
import tv.panda.live.util.SignedResult;
import tv.panda.live.util.Triple3;

/**
 * 视频连麦助手相关接口
 */

public class AssistBiz extends XYBiz {

    /**
     * Single shared instance, returned by getInstance.
     */
    private static AssistBiz instance;

    private final String logTag = "AssistBiz";

    private AssistBiz() {
    }

    /**
     * Lazy, double-checked creation like PkBiz.getInstance: the class monitor guards the second
     * null check, so only one AssistBiz is built.
     */
    public static AssistBiz getInstance() {
        if (instance == null) {
            synchronized (AssistBiz.class) {
                if (instance == null) {
                    instance = new AssistBiz();
                }
            }
        }
        return instance;

    }

    /**
     * 上报网速
     *
     * @param context     Context
     * @param tag         请求tag
     * @param rid         直播的房间号
     * @param ptTime      时间戳
     * @param plat        平台标识
     * @param uploadSpeed 上报的是否是上传网速
     * @param speed       网速
     */
    private void reportSpeed(final Context context, final String tag, final String rid,
                             final String ptTime, final String plat, boolean uploadSpeed, long speed) {

        // The cast gives the null argument a type, so the call binds to the makeSign form taking a
        // PandaBiz.Callback; with no callback to tell, a signing failure simply skips the report.
        SignedResult<Boolean, String> signRes = makeSign(context, "", rid, ptTime, plat, (PandaBiz.Callback) null);
        if (signRes.first) {
            String url = "https://stream.video.example/assist/udres";
            Map<String, String> params = new HashMap<String, String>();
            params.put("rid", rid);
            params.put("_plat", plat);
            params.put("pt_time", ptTime);
            params.put("sign", signRes.second);
            // uploadSpeed picks the type text, true giving "upload" and false "download"; speed
            // goes out as decimal text, so 2048 becomes "2048".
            params.put("type", uploadSpeed ? "upload" : "download");
            params.put("speed", speed + "");
            // Both handlers are empty, so a failed report is neither retried nor logged.
            requestWithQuery(context, tag, url, params, null, false, new retrofit2.Callback<ResponseBody>() {

                // 上报结果不做处理
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        }

    }

    /**
     * 测量网速并上报该网速
     *
     * @param context Context
     * @param tag     请求tag
     * @param rid     直播间号
     * @param ptTime  时间戳
     * @param plat    平台标识
     * @param type    网速类型， "upload"：上传网速 ， "download"下载网速
     * @param url     测速地址
     */
    public void reportSpeed(final Context context, final String tag, final String rid,
                               final String ptTime,
                               final String plat,
                               String type, String url) {

        // 5 * 1000 = 5000, passed as the timeout to whichever test runs.
        int timeout = 5 * 1000;
        // type must equal "upload" or "download" exactly, case included; any other value, null
        // too, starts no test and reports nothing.
        if ("upload".equals(type)) {

            // 测试上传网速
            NetAnalysisBiz.getInstance().startUploadSpeedTest(context, url, null, timeout,
                                                              new NetAnalysisBiz.SpeedCallback() {

                                                                  @Override
                                                                  public void onResult(long bytes) {
                                                                      // Calls the private overload, chosen by its boolean
                                                                      // and long arguments, with true so the figure from
                                                                      // the test is reported as an upload.
                                                                      reportSpeed(context, tag, rid, ptTime, plat,
                                                                                  true,
                                                                                  bytes);
                                                                  }
                                                              });

        } else if ("download".equals(type)) {
            // 测试下载网速
            NetAnalysisBiz.getInstance().startDownloadSpeedTest(context, url, timeout,
                                                                new NetAnalysisBiz.SpeedCallback() {

                @Override
                public void onResult(long bytes) {
                    // Same hand-off, with false marking the figure as a download result.
                    reportSpeed(context, tag, rid, ptTime, plat,
                                false,
                                bytes);
                }
            });

        }

    }

    /**
     * 上传屏幕截图
     *
     * @param activity Activity
     * @param tag      请求tag
     * @param url      上传url
     */
    public void uploadScreenShot(final Activity activity, final String tag, String url) {

        Logger.info("AssistBiz", "takeScreenShot, " + url);

        // 截图后保存路径
        String savePath = ScreenShotUtil.takeScreenShot(activity);
        // A null path means no image was saved; then only an error is logged and no upload is
        // attempted.
        if (savePath == null) {
            Logger.error("AssistBiz", "takeScreenShot, take shot failed.");
            return;
        }

        // Builds a multipart/form-data body with one part named "file", file name "screen_shot"
        // and type image/jpg; OkHttp reads the file when the body is written, so it must stay on
        // disk until the upload goes out.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        RequestBody body = RequestBody.create(MediaType.parse("image/jpg"), new File(savePath));
        builder.addFormDataPart("file", "screen_shot", body);
        builder.setType(MultipartBody.FORM);
        MultipartBody multiPart = builder.build();

        // The application context is passed instead of the activity, and the upload result is
        // ignored just like the speed reports.
        requestWithBody(activity.getApplicationContext(), tag, url, null,
            null, false, null, multiPart, false, new retrofit2.Callback<ResponseBody>() {

            // 上传结果不做处理
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });

    }

    /**
     * Success carries no data; failures come through the inherited onFailure with a code and a
     * message.
     */
    public interface AssistCallback extends Callback {
        void onSuccess();
    }

    /**
     * 开始连麦助手
     *
     * @param context  Context
     * @param tag      请求tag
     * @param rid      直播间号
     * @param ptTime   时间戳
     * @param plat     平台标识
     * @param guid     guid
     * @param callback 请求结果回调
     */
    public void startAssist(final Context context, final String tag, final String rid,
                            final String ptTime, final String plat, final String guid,
                            final AssistCallback callback) {

        // If encoding throws, sysver stays as initialised; the exception is only logged and the
        // start request is still sent.
        String sysver = "";
        try {
            sysver = encodeParam(Build.VERSION.RELEASE);
        } catch (UnsupportedEncodingException e) {
            Logger.printException("AssistBiz", e);
        }

        // A signing failure is reported straight to callback.onFailure on the calling thread, not
        // through notifyError.
        SignedResult<Boolean, String> signRes = makeSign(context, "", rid, ptTime, plat, callback);
        if (!signRes.first) {
            if (callback != null) {
                callback.onFailure(Error.UNKNOWN.code(), Error.UNKNOWN.msg());
            }
        } else {
            // Start adds ac=helpstart, guid, ver and sysver to the signed values, while
            // closeAssist sends only rid, _plat, pt_time and sign to its own path.
            String url = "https://stream.video.example/assist/";
            Map<String, String> params = new HashMap<String, String>();
            params.put("rid", rid);
            params.put("guid", guid);
            params.put("_plat", plat);
            params.put("ver", DeviceUtil.getVersionName(context));
            params.put("sysver", sysver);
            params.put("ac", "helpstart");
            params.put("sign", signRes.second);
            params.put("pt_time", ptTime);
            requestWithQuery(context, tag, url, params, null, false, new retrofit2.Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only the success flag from parseResponse is used; the reply's JSON is never
                    // read, and onSuccess is delivered through post.
                    Triple3<Boolean, ApiError, JSONObject> data = parseResponse(response, callback);
                    if (!data.first) {
                        return;
                    }
                    if (callback != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport failures map to Error.NETWORK, whereas a signing failure was
                    // reported earlier as Error.UNKNOWN.
                    notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
                }
            });
        }
    }

    /**
     * 关闭连麦助手
     *
     * @param context  Context
     * @param tag      请求tag
     * @param rid      直播间号
     * @param ptTime   时间戳
     * @param plat     平台标识
     * @param callback 请求结果回调
     */
    public void closeAssist(final Context context, final String tag, final String rid, final String ptTime,
                            final String plat, final AssistCallback callback) {
        // A signing failure goes straight to callback.onFailure with Error.UNKNOWN on the calling
        // thread, as in startAssist.
        SignedResult<Boolean, String> signRes = makeSign(context, "", rid, ptTime, plat, callback);
        if (!signRes.first) {
            if (callback != null) {
                callback.onFailure(Error.UNKNOWN.code(), Error.UNKNOWN.msg());
            }
        } else {
            String url = "https://stream.video.example/assist/closed";
            Map<String, String> params = new HashMap<String, String>();
            params.put("rid", rid);
            params.put("_plat", plat);
            params.put("pt_time", ptTime);
            params.put("sign", signRes.second);
            requestWithQuery(context, tag, url, params, null, false, new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Handled like the start reply: a false flag stops here, otherwise onSuccess
                    // is posted.
                    Triple3<Boolean, ApiError, JSONObject> data = parseResponse(response, callback);
                    if (!data.first) {
                        return;
                    }
                    if (callback != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
                }
            });
        }

    }

}

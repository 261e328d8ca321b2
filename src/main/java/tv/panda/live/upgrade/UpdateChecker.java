package tv.panda.live.upgrade;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.bean.ApiError;
import tv.panda.live.util.Triple3;
import tv.panda.live.util.DeviceUtil;

/**
 * Asks the upgrade server whether a newer version of the app is out for this channel, and tells the
 * user when one is (on the given view's screen).
 */
public class UpdateChecker extends PandaBiz {
    private static final UpdateChecker instance = new UpdateChecker();
    private String latestVersion = "";

    public static UpdateChecker getInstance() {
        return instance;
    }

    /** The newer version the last check found, or "" when the app is up to date. */
    public String getLatestVersion() {
        return latestVersion;
    }

    public void checkUpdate(final Activity activity, String tag, final View view, String channel, int iconRes, final boolean notify) {
        String url = "https://api.m.live.example/ajax_check_upgrade?channel=" + Uri.encode(channel)
                + "&version=" + Uri.encode(DeviceUtil.getVersionName(activity));
        request(activity, tag, url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Triple3<Boolean, ApiError, JSONObject> result = parseResponse(response, null);
                if (!result.first) {
                    return;
                }
                JSONObject data = result.third.optJSONObject("data");
                final String version = data == null ? "" : data.optString("version");
                post(() -> {
                    latestVersion = version;
                    if (notify && !version.isEmpty() && view != null) {
                        Toast.makeText(view.getContext(), "发现新版本 " + version, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}

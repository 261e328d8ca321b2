/*
 * Contract for running an HTTP request: given a method, multi-valued headers and string params, it
 * returns an OkHttp Response, with a variant that also takes a multipart builder and an
 * ActionHandler.
 */
package tv.panda.live.net.http;

import android.content.Context;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.Response;

import tv.panda.live.net.listener.ActionHandler;

public interface HttpExecutor {

    Response execute(Context context, String method, Map<String, List<String>> headers,
            Map<String, String> params);

    Response executeAsync(Context context, String method, Map<String, List<String>> headers,
            Map<String, String> params, MultipartBody.Builder callback, ActionHandler handler);
}

package tv.panda.live.net.http;

import android.content.Context;

import java.util.List;
import java.util.Map;

import okhttp3.ab;
import okhttp3.w;

import tv.panda.live.net.listener.ActionHandler;

/**
 * Two entry points: a blocking execute, and executeAsync, which also takes a callback and an
 * ActionHandler.
 */
public interface HttpExecutor {

    ab execute(Context context, String method, Map<String, List<String>> headers,
            Map<String, String> params);

    ab executeAsync(Context context, String method, Map<String, List<String>> headers,
            Map<String, String> params, w.a_2 callback, ActionHandler handler);
}

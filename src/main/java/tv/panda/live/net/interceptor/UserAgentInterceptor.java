/*
 * OkHttp interceptor that stamps every outgoing request with the device's User-Agent and a
 * keep-alive Connection header. The User-Agent string is computed once from the Context when the
 * interceptor is built and is then reused for every request.
 */
package tv.panda.live.net.interceptor;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tv.panda.live.util.DeviceUtil;

public class UserAgentInterceptor implements Interceptor {

    private String userAgent;

    public UserAgentInterceptor(Context context) {
        userAgent = DeviceUtil.getUserAgent(context);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // header() replaces any value already set under these names rather than adding a second
        // one.
        Request request = chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .header("Connection", "keep-alive")
                .build();
        return chain.proceed(request);
    }

}

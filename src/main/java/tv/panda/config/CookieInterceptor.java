/*
 * OkHttp interceptor that reads the owning RequestHelper's cookie on each request and sets it as
 * the Cookie header, replacing any earlier value. When that cookie is null or empty, the request
 * passes through unchanged.
 */
package tv.panda.config;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class CookieInterceptor implements Interceptor {
    final RequestHelper owner;

    CookieInterceptor(RequestHelper requestHelper) {
        this.owner = requestHelper;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (!TextUtils.isEmpty(this.owner.cookie)) {
            request = request.newBuilder().header("Cookie", this.owner.cookie).build();
        }
        return chain.proceed(request);
    }
}

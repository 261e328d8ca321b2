package tv.panda.live.net.interceptor;

import android.content.Context;

import java.io.IOException;

import okhttp3.ab;
import okhttp3.u;
import okhttp3.z;

import tv.panda.live.util.DeviceUtil;

public class UserAgentInterceptor implements u {

    private String userAgent;

    public UserAgentInterceptor(Context context) {
        // Computed once per interceptor, so every request through this instance gets the same
        // User-Agent value.
        userAgent = DeviceUtil.getUserAgent(context);
    }

    @Override
    public ab a(u.a_2 chain) throws IOException {
        // Rebuilds each outgoing request with a fixed User-Agent and Connection header before
        // passing it along the chain.
        z request = chain.a().e()
                .b("User-Agent", userAgent)
                .b("Connection", "keep-alive")
                .b();
        return chain.a(request);
    }

}

/*
 * Connects OkHttp's cookie callbacks to a CookieStore: cookies from each response are saved
 * against its URL, and each outgoing request receives the store's cookies for its URL plus the
 * stored auth cookies. Both callbacks are synchronized on the jar, so a save and a load through it
 * never interleave.
 */
package tv.panda.live.cookie;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import tv.panda.live.cookie.store.CookieStore;

public class PersistentCookieJar implements CookieJar {

    private CookieStore cookieStore;

    /**
     * A null store is rejected here, so the callbacks below need no null checks.
     */
    public PersistentCookieJar(CookieStore cookieStore) {
        if (cookieStore == null) {
            throw new IllegalArgumentException("cookieStore can not be null!");
        }
        this.cookieStore = cookieStore;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.add(url, cookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> list = cookieStore.getCookies(url);
        List<Cookie> authCookieList = cookieStore.getAuthCookies();
        if (authCookieList != null && !authCookieList.isEmpty()) {
            // Auth cookies are added to every request, whatever the host, but a secure one only
            // over HTTPS. The list from getCookies must therefore be mutable.
            for (Cookie cookie : authCookieList) {
                if (!cookie.secure() || url.isHttps()) {
                    list.add(cookie);
                }
            }
        }
        return list;
    }

    public CookieStore getCookieStore() {
        return cookieStore;
    }

}

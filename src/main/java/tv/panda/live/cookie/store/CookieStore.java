package tv.panda.live.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps host-scoped cookies apart from auth cookies, which the jar adds to every request.
 */
public interface CookieStore {
    /**
     * save cookie to store
     *
     * @param uri     {@link HttpUrl}
     * @param cookies cookies need to add
     */
    void add(HttpUrl uri, List<Cookie> cookies);

    /**
     * add new auth cookies
     */
    void addAuthCookies(List<Cookie> authCookies);

    /**
     * get cookies from store for uri
     *
     * @param uri {@link HttpUrl}
     * @return cookies
     */
    List<Cookie> getCookies(HttpUrl uri);

    /**
     * get auth cookies from store
     */
    List<Cookie> getAuthCookies();

    /**
     * save cookies, each under its own domain
     */
    void saveCookies(List<Cookie> cookies);

    /**
     * get every unexpired cookie of every host, auth cookies left out
     */
    List<Cookie> getAllCookies();

    /**
     * clear all cookies from store
     *
     * @return clear or not
     */
    boolean clear();
}

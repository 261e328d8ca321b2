/*
 * Keeps OkHttp cookies in memory grouped by host and mirrors them into a private SharedPreferences
 * file so they survive restarts. In the prefs, each host key holds a comma-joined list of cookie
 * keys of the form name@domain, and each cookie is stored hex-encoded and serialized under
 * "cookie_" plus its key; auth cookies use the "auth_key" index and "auth_"-prefixed entries, and
 * in memory sit in the reserved bucket "auth_". The constructor rebuilds the map from those
 * entries, each add or remove rewrites the affected index, and expired cookies are dropped as they
 * are met.
 */
package tv.panda.live.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import tv.panda.live.log.Logger;

public class PersistentCookieStore implements CookieStore {
    private final SharedPreferences prefs;

    /**
     * Host to (cookie key to cookie). The outer map is a plain HashMap and the inner maps are
     * concurrent; the "auth_" bucket holds auth cookies and is left out of getAllCookies.
     */
    private final HashMap<String, ConcurrentMap<String, Cookie>> domainCookies;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
        domainCookies = new HashMap<String, ConcurrentMap<String, Cookie>>();

        Map<String, ?> prefsMap = prefs.getAll();
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            if (entry.getValue() != null) {
                // host keys hold the joined cookie names; encoded cookies live under "cookie_" / "auth_" keys
                if (!entry.getKey().startsWith("cookie_") && !entry.getKey().startsWith("auth_")) {
                    // Example: a host entry whose value is "sid@d,uid@d" makes the loop read
                    // cookie_sid@d and cookie_uid@d into that host's bucket.
                    String[] cookieNames = TextUtils.split((String) entry.getValue(), ",");
                    for (String name : cookieNames) {
                        String encodedCookie = prefs.getString("cookie_" + name, null);
                        // A name whose encoded entry is missing or fails to decode is skipped, so
                        // one damaged entry loses only that cookie.
                        if (encodedCookie != null) {
                            Cookie decodedCookie = decodeCookie(encodedCookie);
                            if (decodedCookie != null) {
                                if (!domainCookies.containsKey(entry.getKey())) {
                                    domainCookies.put(entry.getKey(),
                                            new ConcurrentHashMap<String, Cookie>());
                                }
                                domainCookies.get(entry.getKey()).put(name, decodedCookie);
                            }
                        }
                    }
                } else if (entry.getKey().equals("auth_key")) {
                    String[] cookieNames = TextUtils.split((String) entry.getValue(), ",");
                    for (String name : cookieNames) {
                        String encodedCookie = prefs.getString("auth_" + name, null);
                        if (encodedCookie != null) {
                            Cookie decodedCookie = decodeCookie(encodedCookie);
                            if (decodedCookie != null) {
                                if (!domainCookies.containsKey("auth_")) {
                                    domainCookies.put("auth_", new ConcurrentHashMap<String, Cookie>());
                                }
                                domainCookies.get("auth_").put(name, decodedCookie);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Name plus domain keeps same-named cookies from different domains apart within a host bucket;
     * a cookie sid on domain d gets the key sid@d.
     */
    private String cookieKey(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain();
    }

    /**
     * expiresAt is epoch milliseconds; session cookies, which OkHttp gives a far-future expiresAt,
     * never count as expired.
     */
    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    @Override
    public List<Cookie> getCookies(HttpUrl uri) {
        // A fresh mutable list is returned, which PersistentCookieJar relies on when appending
        // auth cookies.
        List<Cookie> ret = new ArrayList<Cookie>();
        // Only the bucket for the exact request host is read, so cookies filed under another host
        // are not returned. Removing expired cookies during iteration works because the inner map
        // is concurrent.
        if (domainCookies.containsKey(uri.host())) {
            Collection<Cookie> urlCookies = domainCookies.get(uri.host()).values();
            for (Cookie cookie : urlCookies) {
                if (isExpired(cookie)) {
                    remove(uri, cookie);
                } else if (cookie.matches(uri)) {
                    ret.add(cookie);
                }
            }
        }
        return ret;
    }

    @Override
    public void add(HttpUrl uri, List<Cookie> cookies) {
        if (!domainCookies.containsKey(uri.host())) {
            domainCookies.put(uri.host(), new ConcurrentHashMap<String, Cookie>());
        }
        for (Cookie cookie : cookies) {
            // An already expired incoming cookie acts as a deletion of the stored cookie with the
            // same key rather than being saved.
            if (isExpired(cookie)) {
                remove(uri, cookie);
            } else {
                String name = cookieKey(cookie);
                putCookie(uri, cookie, name);
            }
        }
    }

    @Override
    public void saveCookies(List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            // Each cookie is filed under the bucket named by its own domain, e.g. a cookie with
            // domain d goes to bucket d; add and remove read only the host, so the scheme has no
            // effect on storage.
            HttpUrl uri = new HttpUrl.Builder().scheme("https").host(cookie.domain()).build();
            add(uri, Collections.singletonList(cookie));
        }
    }

    @Override
    public List<Cookie> getAllCookies() {
        List<Cookie> ret = new ArrayList<Cookie>();
        for (Map.Entry<String, ConcurrentMap<String, Cookie>> entry : domainCookies.entrySet()) {
            if (!entry.getKey().equals("auth_")) {
                for (Cookie cookie : entry.getValue().values()) {
                    // Expired cookies are filtered out here but, unlike in getCookies, left in the
                    // store.
                    if (!isExpired(cookie)) {
                        ret.add(cookie);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 对Cookie对象进行持久化
     */
    private void putCookie(HttpUrl uri, Cookie cookie, String name) {
        // The map is updated before the index is written so the joined key list already includes
        // this cookie; apply saves asynchronously.
        domainCookies.get(uri.host()).put(name, cookie);
        SharedPreferences.Editor prefsWriter = prefs.edit();
        prefsWriter.putString(uri.host(), TextUtils.join(",", domainCookies.get(uri.host()).keySet()));
        prefsWriter.putString("cookie_" + name, encodeCookie(new SerializableHttpCookie(cookie)));
        prefsWriter.apply();
    }

    /**
     * Returns false and writes nothing when the key is not in the host's bucket. The index is
     * rewritten even when the bucket becomes empty, leaving an empty string that the constructor
     * splits into no names.
     */
    public boolean remove(HttpUrl uri, Cookie cookie) {
        String name = cookieKey(cookie);
        if (domainCookies.containsKey(uri.host()) && domainCookies.get(uri.host()).containsKey(name)) {
            domainCookies.get(uri.host()).remove(name);
            SharedPreferences.Editor prefsWriter = prefs.edit();
            if (prefs.contains("cookie_" + name)) {
                prefsWriter.remove("cookie_" + name);
            }
            prefsWriter.putString(uri.host(), TextUtils.join(",", domainCookies.get(uri.host()).keySet()));
            prefsWriter.apply();
            return true;
        }
        return false;
    }

    @Override
    public boolean clear() {
        SharedPreferences.Editor prefsWriter = prefs.edit();
        // Clearing the whole prefs file and the map also drops every auth cookie.
        prefsWriter.clear().apply();
        domainCookies.clear();
        return true;
    }

    @Override
    public void addAuthCookies(List<Cookie> authCookies) {
        if (authCookies == null || authCookies.isEmpty()) {
            return;
        }

        if (!domainCookies.containsKey("auth_")) {
            domainCookies.put("auth_", new ConcurrentHashMap<String, Cookie>());
        }

        ConcurrentMap<String, Cookie> authCookieMap = domainCookies.get("auth_");

        for (Cookie cookie : authCookies
                ) {
            String cookieName = cookieKey(cookie);
            // As in add, an expired cookie deletes any stored auth cookie with the same key; each
            // live one is written with its own apply and a rewritten auth_key index.
            if (isExpired(cookie)) {
                removeCookieFromMap(authCookieMap, cookieName);
            } else {

                authCookieMap.put(cookieName, cookie);

                SharedPreferences.Editor prefsWriter = prefs.edit();
                prefsWriter.putString("auth_key", TextUtils.join(",", authCookieMap.keySet()));
                prefsWriter.putString("auth_" + cookieName, encodeCookie(new SerializableHttpCookie(cookie)));
                prefsWriter.apply();

            }
        }
    }

    /**
     * Edits auth_ entries and the auth_key index, so it matches only the auth bucket; host buckets
     * go through remove.
     */
    private void removeCookieFromMap(ConcurrentMap<String, Cookie> cookieMap, String cookieName) {
        if (cookieMap.containsKey(cookieName)) {
            cookieMap.remove(cookieName);
            SharedPreferences.Editor prefsWriter = prefs.edit();
            if (prefs.contains("auth_" + cookieName)) {
                prefsWriter.remove("auth_" + cookieName);
            }
            prefsWriter.putString("auth_key", TextUtils.join(",", cookieMap.keySet()));
            prefsWriter.apply();
        }
    }

    @Override
    public List<Cookie> getAuthCookies() {
        List<Cookie> ret = new ArrayList<Cookie>();
        if (domainCookies.containsKey("auth_")) {
            ConcurrentMap<String, Cookie> authCookieMap = domainCookies.get("auth_");

            // Expired auth cookies are pruned from the map and prefs while the result is built,
            // and a new list is returned on each call.
            Collection<Cookie> urlCookies = authCookieMap.values();
            for (Cookie cookie : urlCookies) {
                if (isExpired(cookie)) {
                    String cookieName = cookieKey(cookie);
                    removeCookieFromMap(authCookieMap, cookieName);
                } else {
                    ret.add(cookie);
                }
            }
        }
        return ret;
    }

    /**
     * Hex-encodes the serialized wrapper so it fits in a string preference; on IOException it logs
     * and returns null.
     */
    private String encodeCookie(SerializableHttpCookie cookie) {
        if (cookie == null)
            return null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
        } catch (IOException e) {
            Logger.warn("PersistentCookieStore", "IOException in encodeCookie" + e.getMessage());
            return null;
        }

        return bytesToHex(os.toByteArray());
    }

    /**
     * Returns null when the bytes cannot be read back as a cookie, which the constructor treats as
     * a cookie to skip.
     */
    private Cookie decodeCookie(String cookieString) {
        byte[] bytes = hexToBytes(cookieString);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        Cookie cookie = null;
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            cookie = ((SerializableHttpCookie) objectInputStream.readObject()).getCookie();
        } catch (IOException e) {
            Logger.error("PersistentCookieStore", "IOException in decodeCookie" + e);
        } catch (ClassNotFoundException e) {
            Logger.error("PersistentCookieStore", "ClassNotFoundException in decodeCookie" + e);
        }

        return cookie;
    }

    /**
     * Two uppercase hex digits per byte, with a leading zero under 16: byte -1 masks to 255 and
     * gives FF, byte 10 gives 0A.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte element : bytes) {
            int v = element & 0xff;
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    /**
     * Reads the string in digit pairs, so its length must be even; 0A gives 0*16 + 10 = 10, and
     * Character.digit accepts either case.
     */
    private byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }
}

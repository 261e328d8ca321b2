/*
 * Lets an OkHttp cookie pass through Java serialization: writeObject writes its fields one by one,
 * and readObject builds a new Cookie from them with Cookie.Builder. The cookie given to the
 * constructor is transient, so on a deserialized object it is null, and getCookie hands out the
 * rebuilt clientCookie instead.
 */
package tv.panda.live.cookie.store;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

/**
 * Carries an OkHttp Cookie through Java serialization, field by field, so that
 * PersistentCookieStore can keep it in its preferences.
 */
public class SerializableHttpCookie implements Serializable {
    private static final long serialVersionUID = 6374381323722046732L;

    private transient final Cookie cookie;
    private transient Cookie clientCookie;

    public SerializableHttpCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    public Cookie getCookie() {
        return clientCookie != null ? clientCookie : cookie;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.name());
        out.writeObject(cookie.value());
        out.writeLong(cookie.expiresAt());
        out.writeObject(cookie.domain());
        out.writeObject(cookie.path());
        out.writeBoolean(cookie.secure());
        out.writeBoolean(cookie.httpOnly());
        out.writeBoolean(cookie.hostOnly());
        out.writeBoolean(cookie.persistent());
    }

    /**
     * Must read the fields in exactly the order writeObject wrote them: name, value, expiry,
     * domain, path, then the four flags.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        boolean persistent = in.readBoolean();
        Cookie.Builder builder = new Cookie.Builder().name(name).value(value).path(path);
        // Only a persistent cookie gets its expiry back; otherwise the builder keeps its default
        // and the rebuilt cookie is a session cookie.
        if (persistent) {
            builder.expiresAt(expiresAt);
        }
        // A host-only cookie is rebuilt with hostOnlyDomain so it still matches only its exact
        // host and not its subdomains.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        if (secure) {
            builder.secure();
        }
        if (httpOnly) {
            builder.httpOnly();
        }
        clientCookie = builder.build();
    }
}

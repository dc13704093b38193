/*
 * Makes an OkHttp Cookie Java-serializable by writing its fields by hand, since both cookie fields
 * are transient. writeObject emits name, value, expiry, domain, path and four flags in a fixed
 * order, and readObject reads them back in that order and rebuilds a Cookie into clientCookie.
 * getCookie returns the rebuilt cookie on a deserialized instance and the wrapped one otherwise,
 * because deserialization leaves the final cookie field null.
 */
package com.dalviria.easyandroid.http.cookie.store;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class SerializableHttpCookie implements Serializable {
    /**
     * Kept fixed so that bytes written earlier stay readable; changing it makes old data fail to
     * deserialize.
     */
    private static final long serialVersionUID = 6374381323722046732L;
    private final transient Cookie cookie;
    private transient Cookie clientCookie;

    public SerializableHttpCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    public Cookie getCookie() {
        Cookie bestCookie = cookie;
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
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
     * Must read exactly the types and order that writeObject writes; any reordering corrupts every
     * field after the change.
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
        // persistent flag decides whether expiry is applied
        boolean persistent = in.readBoolean();
        Cookie.Builder builder = new Cookie.Builder().name(name).value(value);
        builder = persistent ? builder.expiresAt(expiresAt) : builder;
        // hostOnly restores a cookie that matches only this exact host; otherwise the domain also
        // matches its subdomains.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);

        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;

        clientCookie = builder.build();
    }
}

/*
 * Keeps cookies in memory only, grouped by the request URL's host, so nothing outlives the
 * process. Cookies are never shared across hosts or filtered by path. add replaces same-named
 * cookies for a host before appending, get hands out the live per-host list, and getCookies
 * flattens every host into a fresh list.
 */
package com.dalviria.easyandroid.http.cookie.store;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class MemoryCookieStore  implements CookieStore{
    /**
     * Maps a host name to that host's cookie list. The lists stored here are the very ones add
     * receives and get returns, so changes made through them alter the store.
     */
    private final ArrayMap<String, List<Cookie>> allCookies = new ArrayMap<>();

    @Override
    public void add(HttpUrl uri, List<Cookie> cookies) {
        List<Cookie> cookies1= allCookies.get(uri.host());
        if (cookies1!=null){
            for (Iterator<Cookie> iterator = cookies.iterator(); iterator.hasNext(); ) {
                Cookie cookie = iterator.next();
                String name = cookie.name();
                // Matching is by name only, ignoring domain and path: with stored [sid=1, lang=en]
                // and incoming [sid=2], sid=1 is removed and the list becomes [lang=en, sid=2].
                for (Iterator<Cookie> iterator1 = cookies1.iterator(); name != null && iterator1.hasNext(); ) {
                    Cookie cookie1 = iterator1.next();
                    String name1 = cookie1.name();
                    if (name1 != null && name.equals(name1)) {
                        iterator1.remove();
                    }
                }
            }

            cookies1.addAll(cookies);
        }else {
            allCookies.put(uri.host(),cookies);
        }


    }

    @Override
    public List<Cookie> get(HttpUrl uri) {

        List<Cookie> cookies = allCookies.get(uri.host());
        // An unseen host gets an empty list stored for it, so get never returns null.
        if (cookies==null){
            cookies=new ArrayList<>();
            allCookies.put(uri.host(),cookies);
        }

        return cookies;
    }

    @Override
    public boolean removeAll() {
        allCookies.clear();
        return true;
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<>();
        Set<String> strings = allCookies.keySet();
        Iterator<String> iterator = strings.iterator();
        while (iterator.hasNext()) {
            String host=iterator.next();
            cookies.addAll(allCookies.get(host));
        }

        return cookies;
    }

    @Override
    public boolean remove(HttpUrl uri, Cookie cookie) {
        List<Cookie> cookies = allCookies.get(uri.host());

        if (cookies!=null && cookie!=null){
            // Removal relies on Cookie.equals, so only a cookie equal in every attribute is
            // removed.
            return cookies.remove(cookie);
        }

        return false;
    }
}

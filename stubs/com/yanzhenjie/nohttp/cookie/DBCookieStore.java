// Stand-in for the NoHttp library (not served by any registry): a java.net.CookieStore that
// hands on to the JDK's own in-memory store; while disabled it takes no new cookies.
package com.yanzhenjie.nohttp.cookie;

import android.content.Context;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class DBCookieStore implements CookieStore {
    private final CookieStore mStore = new CookieManager().getCookieStore();
    private boolean mEnable = true;

    public DBCookieStore(Context context) {
    }

    public DBCookieStore setEnable(boolean enable) {
        mEnable = enable;
        return this;
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        if (mEnable) {
            mStore.add(uri, cookie);
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return mStore.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return mStore.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return mStore.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        return mStore.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        return mStore.removeAll();
    }
}

// Stand-in for the NoHttp library (not served by any registry): the response cache, kept in
// memory by key. Only what the app calls.
package com.yanzhenjie.nohttp.cache;

import android.content.Context;

import com.yanzhenjie.nohttp.tools.CacheStore;

import java.util.HashMap;
import java.util.Map;

public class DBCacheStore implements CacheStore {
    private final Map<String, byte[]> mEntries = new HashMap<>();
    private boolean mEnable = true;

    public DBCacheStore(Context context) {
    }

    public DBCacheStore setEnable(boolean enable) {
        mEnable = enable;
        return this;
    }

    @Override
    public synchronized boolean clear() {
        mEntries.clear();
        return true;
    }
}

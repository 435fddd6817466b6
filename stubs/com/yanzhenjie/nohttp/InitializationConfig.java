// Stand-in for the NoHttp library (not served by any registry): the settings handed to
// NoHttp.initialize. Only what the app calls.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.tools.CacheStore;

import java.net.CookieStore;

/**
 * Copies what the builder was given and fills in nothing; NoHttp instead defaults unset timeouts
 * to ten seconds and unset cache, cookie store and executor to its own.
 */
public final class InitializationConfig {
    final Context mContext;
    final int mConnectTimeout, mReadTimeout;
    final CacheStore mCacheStore;
    final CookieStore mCookieStore;
    final OkHttpNetworkExecutor mNetworkExecutor;

    private InitializationConfig(Builder b) {
        mContext = b.mContext;
        mConnectTimeout = b.mConnectTimeout;
        mReadTimeout = b.mReadTimeout;
        mCacheStore = b.mCacheStore;
        mCookieStore = b.mCookieStore;
        mNetworkExecutor = b.mNetworkExecutor;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context mContext;
        private int mConnectTimeout, mReadTimeout;
        private CacheStore mCacheStore;
        private CookieStore mCookieStore;
        private OkHttpNetworkExecutor mNetworkExecutor;

        private Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public Builder connectionTimeout(int millis) { mConnectTimeout = millis; return this; }
        public Builder readTimeout(int millis) { mReadTimeout = millis; return this; }
        public Builder cacheStore(CacheStore store) { mCacheStore = store; return this; }
        public Builder cookieStore(CookieStore store) { mCookieStore = store; return this; }
        public Builder networkExecutor(OkHttpNetworkExecutor executor) { mNetworkExecutor = executor; return this; }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}

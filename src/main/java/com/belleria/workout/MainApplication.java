/*
 * Sets up process-wide state when the application starts. It stores itself in a static context
 * that MainActivity reads, records today's value in the shared cache, and configures NoHttp with
 * database-backed cache and cookie stores and an OkHttp executor. cleanCookieAndCache empties
 * those two stores, so it depends on onCreate having created them.
 */
package com.belleria.workout;

import android.app.Application;
import android.content.Context;

import com.belleria.workout.common.Utils;
import com.belleria.workout.data.Cache;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;
import com.yanzhenjie.nohttp.tools.CacheStore;

import java.net.CookieStore;

public class MainApplication extends Application {

    /**
     * Assigned first in onCreate, so anything reading it after application start sees this
     * Application instance.
     */
    public static Context mContext;
    private CacheStore mCacheStore;
    private CookieStore mCookieStore;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        int toDay = Utils.getToDay();

        Cache.getCache().setCurrentDay(toDay);

        Logger.setDebug(false);
        Logger.setTag("NoHttpSample_");
        mCacheStore = new DBCacheStore(this).setEnable(true);
        mCookieStore = new DBCookieStore(this).setEnable(true);
        // Both timeouts are given in milliseconds: 30 * 1000 = 30000, which is 30 seconds.
        NoHttp.initialize(InitializationConfig.newBuilder(this)
                .connectionTimeout(30 * 1000)
                .readTimeout(30 * 1000)
                .cacheStore(mCacheStore)
                .cookieStore(mCookieStore)
                .networkExecutor(new OkHttpNetworkExecutor())
                .build());
    }

    /**
     * Empties the HTTP cache and removes all stored cookies, using the stores created in onCreate.
     */
    public void cleanCookieAndCache() {
        mCacheStore.clear();
        mCookieStore.removeAll();
    }
}

// Stand-in for the NoHttp library (not served by any registry): a store of cached responses.
package com.yanzhenjie.nohttp.tools;

public interface CacheStore {
    /** Removes every cached entry. */
    boolean clear();
}

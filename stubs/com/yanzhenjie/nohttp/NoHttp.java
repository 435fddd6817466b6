// Stand-in for the NoHttp library (not served by any registry): only what the app calls.
package com.yanzhenjie.nohttp;

public final class NoHttp {
    private static InitializationConfig sConfig;

    private NoHttp() {}

    public static void initialize(InitializationConfig config) {
        sConfig = config;
    }
}

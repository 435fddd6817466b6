// Stand-in for the NoHttp library (not served by any registry): the network executor handed to
// InitializationConfig. The app sends no request through NoHttp, so it has nothing to run.
package com.yanzhenjie.nohttp;

public class OkHttpNetworkExecutor {
}

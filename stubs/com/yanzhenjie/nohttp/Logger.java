// Stand-in for the NoHttp library (not served by any registry): its log switch and tag.
package com.yanzhenjie.nohttp;

public final class Logger {
    private static boolean sDebug;
    private static String sTag = "NoHttp";

    private Logger() {}

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void setTag(String tag) {
        sTag = tag;
    }
}

/*
 * Static debug logger. When isEnable is true, each call writes to Android's Log at the matching
 * level and also prints the tag and content to standard output without a line break.
 */
package com.belleria.sportmanager.training;

import android.util.Log;

public class Logger {

    /**
     * Shared global switch, toggled by enableLog and disableLog.
     */
    protected static boolean isEnable = true;

    protected Logger() {
    }

    protected static void enableLog() {
        isEnable = true;
    }

    protected static void disableLog() {
        isEnable = false;
    }

    protected static void d(String tag, String content) {

        if (isEnable) {
            Log.d(tag, content);
            System.out.print(tag + " " + content);
        }
    }

    protected static void e(String tag, String content) {
        if (isEnable) {
            Log.e(tag, content);
            System.out.print(tag + " " + content);
        }
    }

    protected static void i(String tag, String content) {
        if (isEnable) {
            Log.i(tag, content);
            System.out.print(tag + " " + content);
        }
    }

}

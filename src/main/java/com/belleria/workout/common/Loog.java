/*
 * Thin wrappers over android.util.Log that forward debug, info and error messages only while the
 * static DEBUG_BASEAGEMNT flag is true; the one-argument d uses the shared TAG.
 */
package com.belleria.workout.common;

import android.util.Log;

public class Loog {

    public static boolean DEBUG_BASEAGEMNT = true ;
    public static String TAG = "com.belleria.workout";
    public static void d(String msg){
        if(DEBUG_BASEAGEMNT)
            Log.d(TAG, msg);
    }
    public static void d(String tag, String msg){
        if(DEBUG_BASEAGEMNT)
            Log.d(tag, msg);
    }
    public static void i(String tag, String msg){
        if(DEBUG_BASEAGEMNT)
            Log.i(tag, msg);
    }
    public static void e(String tag, String msg){
        if(DEBUG_BASEAGEMNT)
            Log.e(tag, msg);
    }
}

/*
 * Sends verbose messages to Android's Log only while the static LOG_DEBUG flag, false by default,
 * is true.
 */
package com.belleria.sportmanager.datamanager;

import android.util.Log;

public class MyLog {
	public static boolean LOG_DEBUG;

	public static void v(String msg){
		if(LOG_DEBUG){
			Log.v("Chk", msg);
		}
	}
	public static void v (String tag, String msg){
		if(LOG_DEBUG){
			Log.v(tag, msg);
		}
	}
}

/*
 * Thin wrappers over android.util.Log that tag every message with one fixed application tag.
 */
package com.belledor.common.android.util;

import android.util.Log;

public class ArandaLog {

    final static String APP_TAG = "ArandaMDM";
    static boolean statusLog = false;

    public static void d(String s) {
        Log.d(APP_TAG, s);
    }

    public static void i(String s) {
        Log.i(APP_TAG, s);
    }

    /**
     * With a null Throwable it uses the two-argument form, which logs no stack trace.
     */
    public static void e(String msg, Throwable tr) {
    	if(tr != null) {
    		Log.e(APP_TAG, msg, tr);	
    	} else {
    		Log.e(APP_TAG, msg);
    	}
    }
    


}

/*
 * Wraps android.util.Log so that verbose and error messages are written only while the static
 * DEBUG flag is true, which starts out false.
 */
package com.longevitysoft.android.util;

import android.util.Log;

public class LogUtils {

    /**
     * This flag is public and not final, so any caller can turn logging on or off at runtime; each
     * method checks it on every call.
     */
    public static boolean DEBUG = false;

    public final static void v(String TAG, String message) {
        if (DEBUG) Log.v(TAG, message);
    }

    public final static void e(String TAG, String message) {
        if (DEBUG) Log.e(TAG, message);
    }
    public final static void e(String TAG, String message, Throwable e) {
        if (DEBUG) Log.e(TAG, message, e);
    }

}

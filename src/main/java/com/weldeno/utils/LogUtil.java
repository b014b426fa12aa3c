/*
 * Debug logs are dropped until setDebug(true), while error logs are always written. The
 * one-argument forms use the MuuSdk tag.
 */
package com.weldeno.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "MuuSdk";
    /**
     * Static and shared by all callers; InitMgr sets it from its isLogEnabled argument.
     */
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void debugLog(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void debugLog(String msg) {
        debugLog(TAG, msg);
    }

    public static void errorLog(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void errorLog(String msg) {
        errorLog(TAG, msg);
    }
}

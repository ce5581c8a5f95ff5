/*
 * Switchable debug log: setDebug sets a static flag shared by the whole process, and d writes only
 * while that flag is true.
 */
package cn.welvarex.utils;

import android.util.Log;

/**
 * Debug logging of the SDK; quiet unless setDebug(true) was called.
 */
public class LogDebug {

    private static final String TAG = "LFOCR";

    /**
     * Off by default, so messages sent before setDebug(true) are dropped.
     */
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}

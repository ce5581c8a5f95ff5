/*
 * Logs at error level under the LFOCR tag.
 */
package cn.welvarex.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Error log of the SDK: the parts are joined with spaces.
 */
public class LFLog {

    private static final String TAG = "LFOCR";

    public static void e(Object... msgs) {
        // Each part goes through toString, so e("code", 11) logs code 11.
        Log.e(TAG, TextUtils.join(" ", msgs));
    }
}

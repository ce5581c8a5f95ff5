/*
 * Reads scan settings from the private preferences file lf_scan_settings. Every getter opens it by
 * name and returns the stored value or a default, so nothing is cached and a value written
 * elsewhere is seen on the next call. Timeout and orientation take their default from the caller.
 */
package com.example.athree_LFv2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored scan settings, with their defaults where nothing is stored.
 */
public class LFSpUtils {

    private static final String SP_NAME = "lf_scan_settings";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static float getBlurThreshold(Context context) {
        // Defaults to 0.5; reading a key stored as another type throws ClassCastException.
        return getSp(context).getFloat("blur_threshold", 0.5f);
    }

    public static boolean getIsShowScanCursor(Context context) {
        return getSp(context).getBoolean("scan_cursor", true);
    }

    public static boolean getManualRecognize(Context context) {
        return getSp(context).getBoolean("manual_recognize", false);
    }

    public static int getScanTimeOut(Context context, int defaultTimeOut) {
        return getSp(context).getInt("scan_time_out", defaultTimeOut);
    }

    public static boolean getScanAutoFocus(Context context) {
        return getSp(context).getBoolean("scan_auto_focus", true);
    }

    public static int getScanOrientation(Context context, int defaultOrientation) {
        return getSp(context).getInt("scan_orientation", defaultOrientation);
    }
}

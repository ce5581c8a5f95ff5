/*
 * Builds liveness settings from an activity, an auth URL and a token.
 */
package com.example.athree_LFv2;

import android.app.Activity;

import com.welvarex.ui.LFLivenessBuilder;

public class LivenessBuildUtils {

    /**
     * The liveness settings: the screen it starts from, the auth URL and the page's token.
     */
    public static LFLivenessBuilder getSettingBuilder(Activity activity, String url, String token) {
        // The calls are chained, so the value returned is what setToken returns; all values are
        // passed as given.
        return new LFLivenessBuilder().setActivity(activity).setUrl(url).setToken(token);
    }
}

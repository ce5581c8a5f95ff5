/*
 * Stand-in for the liveness SDK's settings: the screen to start from, the auth URL and token.
 */
package com.welvarex.ui;

import android.app.Activity;

public class LFLivenessBuilder {

    private Activity activity;
    private String url;
    private String token;

    public LFLivenessBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public LFLivenessBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public LFLivenessBuilder setToken(String token) {
        this.token = token;
        return this;
    }
}

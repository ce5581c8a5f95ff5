/*
 * Static store for the credentials: init copies key and secret into appId and appSecret, which
 * stay null until init runs and are replaced by each later call.
 */
package cn.welvarex.ocr;

import android.app.Application;

/**
 * Holds the credentials that the detectors and presenters read.
 */
public class LFCardOcr {

    public static String appId;

    public static String appSecret;

    public static void init(Application application, String key, String secret) {
        appId = key;
        appSecret = secret;
    }
}

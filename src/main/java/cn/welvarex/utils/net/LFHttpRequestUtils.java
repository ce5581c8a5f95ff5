/*
 * Sends card images for recognition: postDecodeCard builds the form fields, posts them on a new
 * thread through LFHttpUtils.postMultipart and hands the raw body or the error to an
 * LFNetworkCallback on the main thread. Unlike LFHttpUtils.post, it does not parse or check the
 * body.
 */
package cn.welvarex.utils.net;

import android.os.Handler;
import android.os.Looper;

import cn.welvarex.utils.http.LFHttpUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class LFHttpRequestUtils {

    /**
     * Posts the card image with the credentials and the extra params off the main thread.
     */
    public static void postDecodeCard(final String url, String appId, String appSecret, int cardType, boolean compressPic, byte[] image, Map<String, Object> extra, final LFNetworkCallback callback) {
        // LinkedHashMap keeps insertion order, which is the order of the parts in the request; an
        // extra key equal to an earlier one replaces that value in its original place.
        final Map<String, Object> params = new LinkedHashMap<>();
        params.put("api_id", appId);
        params.put("api_secret", appSecret);
        params.put("card_type", cardType);
        params.put("compress", compressPic ? 1 : 0);
        if (extra != null) {
            params.putAll(extra);
        }
        // file is put last so the image cannot be replaced by extra; an extra key named file is
        // overwritten by the image.
        params.put("file", image);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final String body = LFHttpUtils.postMultipart(url, params);
                handler.post(() -> callback.completed(body));
            } catch (IOException e) {
                handler.post(() -> callback.failed("0", String.valueOf(e)));
            }
        }).start();
    }
}

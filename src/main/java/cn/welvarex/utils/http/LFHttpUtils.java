/*
 * Sends multipart form POSTs and turns replies into LFBaseResult. postMultipart does the blocking
 * request and returns the body. post runs it on a new thread, parses the JSON and posts the
 * matching callback to the main looper. The ocr.server property is read on every request, so
 * changing it takes effect on the next call.
 */
package cn.welvarex.utils.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.welvarex.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Multipart POSTs to the recognition servers. The system property "ocr.server" (for example
 * http://127.0.0.1:8090) replaces the scheme and host of the URLs; without it they stay as given.
 */
public class LFHttpUtils {

    public static final String SUCCESS_CODE = "1000";

    /**
     * Posts off the main thread and calls back on it: onSuccess for code 1000, onFail with the
     * reply's code and message for any other, and onFail(null, "0", ...) when no reply was read.
     */
    public static void post(Context context, final String url, final Map<String, Object> params, final LFHttpCallback callback) {
        // Bound to the main looper rather than the caller's, so callbacks reach the main thread
        // whatever thread calls post.
        final Handler handler = new Handler(Looper.getMainLooper());
        // A new thread for each request; nothing limits how many run at once.
        new Thread(() -> {
            try {
                JSONObject reply = new JSONObject(postMultipart(url, params));
                final LFBaseResult result = new LFBaseResult(reply.optString("code"), reply.optString("message"),
                        reply.isNull("data") ? null : reply.opt("data").toString());
                // Only the text 1000 counts as success; a numeric code 1000 reads as that text
                // through optString.
                if (SUCCESS_CODE.equals(result.getCode())) {
                    handler.post(() -> callback.onSuccess(result));
                } else {
                    handler.post(() -> callback.onFail(result, result.getCode(), result.getMessage(), result.getMessage()));
                }
            } catch (IOException | JSONException e) {
                handler.post(() -> callback.onFail(null, "0", String.valueOf(e), "网络请求失败"));
            }
        }).start();
    }

    /**
     * Sends each param as a form field, a byte[] as a JPEG file part, and returns the body of a
     * 200 reply.
     */
    public static String postMultipart(String url, Map<String, Object> params) throws IOException {
        String server = System.getProperty("ocr.server");
        URL target = new URL(url);
        if (!TextUtils.isEmpty(server)) {
            // getFile keeps the path and query and drops scheme, host and port, so the server
            // setting supplies those three.
            target = new URL(server + target.getFile());
        }
        // nanoTime makes the boundary unlikely to occur inside a part; nothing checks the content
        // for it.
        String boundary = "LFBoundary" + System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        // 15 s to connect and 60 s to read; going over either throws an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"");
                if (param.getValue() instanceof byte[]) {
                    // A byte[] value becomes a file part named after its key, so key file gives
                    // filename file.jpg, as the detector test checks.
                    out.writeBytes("; filename=\"" + param.getKey() + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n");
                    out.write((byte[]) param.getValue());
                } else {
                    // Other values are sent as the UTF-8 text of String.valueOf, so a null value
                    // becomes the text null; side back gives the header, a blank line, then back.
                    out.writeBytes("\r\n\r\n");
                    out.write(String.valueOf(param.getValue()).getBytes(StandardCharsets.UTF_8));
                }
                out.writeBytes("\r\n");
            }
            // The closing boundary ends with two extra dashes; try-with-resources closes the
            // stream, which ends the body before the status is read.
            out.writeBytes("--" + boundary + "--\r\n");
        }
        int status = connection.getResponseCode();
        // Any status other than 200 throws, so the body of an error reply is never read.
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " from " + target);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(FileUtils.readAll(in), StandardCharsets.UTF_8);
        }
    }
}

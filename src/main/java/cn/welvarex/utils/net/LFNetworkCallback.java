/*
 * Callback of LFHttpRequestUtils.postDecodeCard; failed gets code 0 and the exception text for any
 * read error.
 */
package cn.welvarex.utils.net;

/**
 * Called on the main thread: completed with the reply body, or failed when none was read.
 */
public interface LFNetworkCallback {
    void completed(String result);

    void failed(String errorCode, String errorMsg);
}

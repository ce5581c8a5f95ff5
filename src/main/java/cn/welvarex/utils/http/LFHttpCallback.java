/*
 * Result of LFHttpUtils.post; for a server reply, onFail gets the message as both errorDetail and
 * contextMsg.
 */
package cn.welvarex.utils.http;

/**
 * Called on the main thread. baseResult is null in onFail when no reply could be read.
 */
public interface LFHttpCallback {
    void onSuccess(LFBaseResult baseResult);

    void onFail(LFBaseResult baseResult, String errorCode, String errorDetail, String contextMsg);
}

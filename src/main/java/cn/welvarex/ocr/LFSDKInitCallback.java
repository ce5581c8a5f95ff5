/*
 * Reports detector setup; error gets a code and message, e.g. 21 when the key is empty in the
 * tests.
 */
package cn.welvarex.ocr;

public interface LFSDKInitCallback {
    void success();

    void error(String code, String msg);
}

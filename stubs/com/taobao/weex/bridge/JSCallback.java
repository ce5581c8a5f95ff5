/*
 * Stand-in for Weex's callback to the JS page; the host implements it.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}

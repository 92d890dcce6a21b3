/*
 * Gets a payment's outcome; Alipay passes 1 or 0, and its order number as msg.
 */
package com.daldara.game.sdk.task;

public interface PayPlatformCallBackListener {
    /**
     * status 1 means paid.
     */
    void callBack(int status, String msg);
}

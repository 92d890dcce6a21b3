/*
 * Receives SDK results as a numeric code and a message.
 */
package com.daldara.game.sdk;

public interface SDKCallBackListener {
    void callBack(int type, String msg);
}

package com.daldara.game.sdk;

/**
 * Thrown by the SDK calls that report through a listener when that listener is null.
 */
public class SDKCallbackListenerNullException extends Exception {
    public SDKCallbackListenerNullException() {
        super("SDKCallBackListener is null");
    }
}

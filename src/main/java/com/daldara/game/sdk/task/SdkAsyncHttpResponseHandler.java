package com.daldara.game.sdk.task;

import java.util.Map;

/**
 * Receives the answer of a TwitterRestClient request on the main thread: onSuccess for any HTTP
 * answer, onFailure when none came, then onFinish.
 */
public abstract class SdkAsyncHttpResponseHandler {

    public abstract void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error);

    public void onFinish() {
    }
}

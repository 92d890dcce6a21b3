/*
 * Gives handlers a default onFailure that logs the status and error under the SDK tag. onSuccess
 * is left abstract, and the progress-bar handler calls this before showing its toast.
 */
package com.daldara.game.sdk.task;

import android.util.Log;

import com.daldara.game.sdk.SdkManager;

import java.util.Map;

/**
 * A handler whose failure, unless overridden, is only logged.
 */
public abstract class SdkAsyncHttpStandardResponseHandler extends SdkAsyncHttpResponseHandler {

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
        Log.e(SdkManager.DaldaRaSdkTag, "request failed: " + statusCode, error);
    }
}

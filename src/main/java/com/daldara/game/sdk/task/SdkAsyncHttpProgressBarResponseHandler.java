package com.daldara.game.sdk.task;

import android.app.Activity;

import com.daldara.game.sdk.util.Utils;

import java.util.Map;

/**
 * For requests whose caller shows the waiting dialog: closes it when the request ends and tells
 * the user when the request got no answer.
 */
public abstract class SdkAsyncHttpProgressBarResponseHandler extends SdkAsyncHttpStandardResponseHandler {

    private final Activity activity;

    public SdkAsyncHttpProgressBarResponseHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        Utils.getInstance().toast(activity, "网络请求失败，请重试");
    }

    @Override
    public void onFinish() {
        Utils.getInstance().dismissProgress();
    }
}

package com.daldara.game.sdk.task;

import android.app.Activity;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds the parameters that every SDK request carries.
 */
public class NewFetchSdkUrlParams {

    private final Activity activity;

    public NewFetchSdkUrlParams(Activity activity) {
        this.activity = activity;
    }

    /**
     * A new mutable map with the given params (null for none), the app id, the device id and the
     * time in seconds.
     */
    public Map<String, String> fetchParams(Map<String, String> params) {
        Map<String, String> result = new HashMap<>();
        if (params != null) {
            result.putAll(params);
        }
        result.put("appId", SdkManager.defaultSDK().getBoRanSdkSetting().getAppid());
        result.put("deviceId", Utils.getInstance().getDeviceId(activity));
        result.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return result;
    }
}

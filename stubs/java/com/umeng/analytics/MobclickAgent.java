// Stand-in for the UMeng analytics SDK, which cannot be had here: logs each call.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum PageMode { MANUAL }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i(TAG, "setPageCollectionMode: " + mode);
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause: " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume: " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "onPageStart: " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "onPageEnd: " + page);
    }

    /**
     * Nothing is recorded or uploaded here, unlike the UMeng SDK; the event map only reaches the
     * log through its toString.
     */
    public static void onEventObject(Context context, String event, Map<String, Object> values) {
        Log.i(TAG, "onEventObject: " + event + " " + values);
    }
}

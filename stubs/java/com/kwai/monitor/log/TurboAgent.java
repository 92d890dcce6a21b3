// Stand-in for the TurboAgent analytics SDK, which cannot be had here: logs each call.
package com.kwai.monitor.log;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Unlike the real SDK, these calls report nothing; their only effect is a log line.
 */
public class TurboAgent {
    private static final String TAG = "TurboAgent";

    public static void init(Context context, String appId, String channel) {
        Log.i(TAG, "init: " + appId + " " + channel);
    }

    public static void onPagePause(Activity activity) {
        Log.i(TAG, "onPagePause: " + activity.getClass().getSimpleName());
    }

    public static void onPageResume(Activity activity) {
        Log.i(TAG, "onPageResume: " + activity.getClass().getSimpleName());
    }

    public static void onPay(double amount) {
        Log.i(TAG, "onPay: " + amount);
    }

    public static void onRegister() {
        Log.i(TAG, "onRegister");
    }
}

// Stand-in for the anti-cheat SDK, which cannot be had here: logs each call.
package com.tencent.tersafe2;

import android.util.Log;

public class TP2Sdk {
    private static final String TAG = "TP2Sdk";

    public static void initEx(int gameId, String appKey) {
        Log.i(TAG, "initEx: " + gameId + " " + appKey);
    }

    public static void onAppPause() {
        Log.i(TAG, "onAppPause");
    }

    public static void onAppResume() {
        Log.i(TAG, "onAppResume");
    }

    public static void onUserLogin(int accountType, int worldId, String openId, String roleId) {
        Log.i(TAG, "onUserLogin: " + accountType + " " + worldId + " " + openId + " " + roleId);
    }
}

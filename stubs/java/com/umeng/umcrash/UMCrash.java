// Stand-in for the UMeng crash SDK, which cannot be had here: logs each call.
package com.umeng.umcrash;

import android.util.Log;

public class UMCrash {
    public static void generateCustomLog(String error, String type) {
        Log.i("UMCrash", "generateCustomLog: " + error + " " + type);
    }
}

/*
 * Static entry point that passes the callback to the shared EmulatorCheckUtil instance and returns
 * its answer.
 */
package com.daldara.game.sdk.util.emulator;

import android.content.Context;

public class EasyProtectorLib {

    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        return EmulatorCheckUtil.getSingleInstance().readSysProperty(context, callback);
    }
}

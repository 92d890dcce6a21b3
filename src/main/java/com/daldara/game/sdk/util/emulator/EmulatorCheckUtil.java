package com.daldara.game.sdk.util.emulator;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Tells an emulator from a phone by the device's build properties.
 */
public class EmulatorCheckUtil {

    private static final EmulatorCheckUtil INSTANCE = new EmulatorCheckUtil();
    private static final String[] MARKS = {"generic", "emulator", "goldfish", "ranchu", "vbox", "sdk_gphone", "nox", "ttvm"};

    public static EmulatorCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    /**
     * True when a build property names an emulator; the callback, if any, gets the properties.
     */
    public boolean readSysProperty(Context context, EmulatorCheckCallback callback) {
        String info = Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.MANUFACTURER + "|" + Build.HARDWARE + "|" + Build.PRODUCT;
        String lower = info.toLowerCase(Locale.US);
        for (String mark : MARKS) {
            if (lower.contains(mark)) {
                if (callback != null) {
                    callback.findEmulator(info);
                }
                return true;
            }
        }
        return false;
    }
}

package com.cytania.game;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

public class Utils {

    private static final String PREFS = "game_settings";
    private static final String KEY_AGREEMENT = "user_agreement";

    /**
     * Has the user agreed to the user agreement.
     */
    public static boolean getAgreementResult(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREEMENT, false);
    }

    public static void setAgreementResult(Context context, boolean agreed) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREEMENT, agreed).apply();
    }

    /**
     * True when /proc/cpuinfo names an Intel or AMD processor, which phones don't have.
     */
    public static boolean checkIsNotRealPhone() {
        try {
            String cpuInfo = new String(Files.readAllBytes(Paths.get("/proc/cpuinfo")), StandardCharsets.UTF_8).toLowerCase(Locale.US);
            return cpuInfo.contains("intel") || cpuInfo.contains("amd");
        } catch (IOException e) {
            return false;
        }
    }
}

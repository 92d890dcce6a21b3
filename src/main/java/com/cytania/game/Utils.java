/*
 * Keeps the agreement answer in a private shared-preferences file, and scans the CPU description
 * for a desktop-class processor.
 */
package com.cytania.game;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class Utils {

    /**
     * Both agreement methods use this file and this key, so the two must stay in step.
     */
    private static final String PREFS = "game_settings";
    private static final String KEY_AGREEMENT = "user_agreement";

    /**
     * Has the user agreed to the user agreement.
     */
    public static boolean getAgreementResult(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREEMENT, false);
    }

    public static void setAgreementResult(Context context, boolean agreed) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREEMENT, agreed).apply();
    }

    /**
     * True when /proc/cpuinfo names an Intel or AMD processor, which phones don't have.
     */
    public static boolean checkIsNotRealPhone() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Lower-casing with a fixed locale makes the match ignore case on every device
                // language; any line containing either word counts.
                String lower = line.toLowerCase(Locale.US);
                if (lower.contains("intel") || lower.contains("amd")) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            // An unreadable cpuinfo counts as a real phone.
            return false;
        }
    }
}

/*
 * Keeps the SDK's settings in one private preferences file, behind one lazily created instance. It
 * holds the device id, a splash picture URL for each orientation and, for each account, the day
 * the identity notice was last shown. Reads return "" when a key is unset. Writes use apply, so
 * they reach disk in the background.
 */
package com.daldara.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's stored settings: device id, splash picture URLs and the day of the identity notice.
 */
public class UtilSharedPreferences {

    private static final String FILE = "daldara_sdk_settings";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_SPLASH = "splash_pic_url_";
    private static final String KEY_IDENTIFY_DAY = "identify_notify_day_";
    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static UtilSharedPreferences instance;
    private final SharedPreferences preferences;

    private UtilSharedPreferences(Context context) {
        // Uses the application context, so the instance does not hold on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so two threads calling at once still get one instance.
     */
    public static synchronized UtilSharedPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new UtilSharedPreferences(context);
        }
        return instance;
    }

    public String getDeviceId() {
        return preferences.getString(KEY_DEVICE_ID, "");
    }

    public void saveDeviceId(Context context, String deviceId) {
        preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    public String getSplashPicUrl(boolean portrait) {
        // The key ends in "p" for portrait and "h" otherwise, as in "splash_pic_url_p".
        return preferences.getString(KEY_SPLASH + (portrait ? "p" : "h"), "");
    }

    public void setSplashPicUrl(boolean portrait, String url) {
        preferences.edit().putString(KEY_SPLASH + (portrait ? "p" : "h"), url).apply();
    }

    /**
     * Records that the account saw the identity notice today.
     */
    public void saveDayIdentifyNotify(String account) {
        // An eight-digit year, month and day. Locale.US keeps the digits ASCII whatever the device
        // language.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // One key per account, so each account's day is kept apart and overwritten each time.
        preferences.edit().putString(KEY_IDENTIFY_DAY + account, today).apply();
    }
}

/*
 * Gathers SDK helpers behind a lazily created singleton. They cover input checks for usernames,
 * phone numbers, codes, passwords, real names and identity numbers, each showing a long Toast and
 * returning false on the first rule that fails. They also cover network checks, device id and
 * phone model lookup, a single tracked waiting dialog, screen orientation, and parsing birthday,
 * age and sex from a 15- or 18-digit identity number. Emulator detection is included too. The
 * network helpers query the system service on each call, and getDeviceId reads the stored id on
 * each call.
 */
package com.daldara.game.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.daldara.game.common.util.CommonUtils;
import com.daldara.game.sdk.util.emulator.EasyProtectorLib;
import com.daldara.game.sdk.util.emulator.EmulatorCheckCallback;
import com.daldara.game.sdk.widget.WaitingDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Utils {

    private static Utils sdkUtils;
    private String phoneModel;

    private Utils() {
    }

    public static Utils getInstance() {

        if (sdkUtils == null) {
            synchronized (Utils.class) {
                if (sdkUtils == null) {
                    sdkUtils = new Utils();
                }
            }
        }

        return sdkUtils;

    }

    public void toast(Context context, String text) {

        Toast.makeText(context, text, Toast.LENGTH_LONG ).show();
    }

    private WaitingDialog waitingDialog;

    /*** 是否为空 ****/
    public boolean isEmpty(String text) {
        if (text == null) {
            return true;
        }
        if ("".equals(text)) {
            return true;
        }
        return false;
    }

    /****** 判断是否为电话号码  *****/
    public static boolean isPhone(String pNum) {
        if(!TextUtils.isEmpty(pNum)) {
            // Requires exactly 11 digits starting with 1; for example, 13812345678 passes and a
            // 10-digit string fails.
            return pNum.matches("1[0-9]{10}");
        }else{
            return false;
        }
    }

    /**
     * 验证用户名的格式
     */
    public boolean formatUser(Context context, String user) {
        if (TextUtils.isEmpty(user)) {
            Utils.getInstance().toast(context, "请输入用户名");
            return false;
        } else if (user.contains(" ")) {
            Utils.getInstance().toast(context, "用户名不能有空格");
            return false;
        }
        return true;
    }

    /**
     * 验证手机号的格式
     */
    public boolean formatPhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            Utils.getInstance().toast(context, "请输入手机号");
            return false;
        } else if (!phone.matches("1+[0-9]+[0-9]{9}")) {
            Utils.getInstance().toast(context, "请输入正确手机号");
            return false;
        }
        return true;
    }

    /**
     * 验证手机验证码的格式
     */
    public boolean formatPhoneCode(Context context, String phoneCode) {
        if (TextUtils.isEmpty(phoneCode)) {
            Utils.getInstance().toast(context, "请输入验证码");
            return false;
        } else if (phoneCode.length() != 4) { // 验证码
            Utils.getInstance().toast(context, "请输入正确的验证码");
            return false;
        }
        return true;
    }

    /**
     * 验证手机注册密码的格式
     */
    public boolean formatPhonePassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            Utils.getInstance().toast(context, "请输入密码");
            return false;
        }
        // Both bounds are inclusive: 6 and 20 characters pass, while 5 and 21 fail.
        if (password.length() < 6 || password.length() > 20) {
            Utils.getInstance().toast(context, "密码长度应为(6-20位)");
            return false;
        }
        return true;
    }

    /**
     * 验证重复的密码的格式
     */
    public boolean formatRePassword(Context context, String password, String rePassword) {
        if (TextUtils.isEmpty(rePassword)) {
            Utils.getInstance().toast(context, "请再次输入密码");
            return false;
        } else if (!password.equals(rePassword)) {
            Utils.getInstance().toast(context, "密码不一致请重新输入");
            return false;
        }
        return true;
    }

    /**
     * 验证电话注册---账号的格式
     */
    public boolean formatUserName(Context context, String account) {
        if (TextUtils.isEmpty(account)) {
            Utils.getInstance().toast(context, "请输入账号");
            return false;
        }
        if (account.length() < 6 || account.length() > 15) {
            Utils.getInstance().toast(context, "账号长度应为(6-15位)");
            return false;
        }
        return true;
    }

    /**
     * 验证实名认证---真实姓名
     */
    public boolean formatRealName(Context context, String realName) {
        if (TextUtils.isEmpty(realName)) {
            Utils.getInstance().toast(context, "请输入真实姓名");
            return false;
        }
        return true;
    }

    /**
     * 验证身份证号码
     */
    public boolean formatIdentify(Context context, String idNumber) {
        if (TextUtils.isEmpty(idNumber)) {
            Utils.getInstance().toast(context, "请输入身份证号码");
            return false;
        }
        return true;
    }

    /**
     * This is shared by every caller of checkNet, so the offline Toast appears at most once per
     * 3000 ms.
     */
    private static long lastShowTime = 0;

    /**
     * 检测网络
     */
    public boolean checkNet(Context context) {
        if (hasConnectedNetwork(context)) {
            return true;
        } else {
            long currentTime = System.currentTimeMillis();
            // Because lastShowTime starts at 0, the first failure always toasts. After that,
            // failures 2500 ms later show nothing, and a failure 3100 ms later shows the Toast
            // again and resets the timer.
            if (currentTime - lastShowTime > 3000) {
                toast(context, "网络连接失败，请检查您的网络");
                lastShowTime = System.currentTimeMillis();
            }
        }
        return false;
    }

    public boolean hasConnectedNetwork(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                // Any active network counts here without an isConnected check, whereas
                // getNetworkState also requires isConnected.
                if (ni != null) {
                    return true;
                }
            } else {
                return false;
            }
        }

        return false;
    }

    public String getDeviceId(Context context) {
        String deviceId = UtilSharedPreferences.getInstance(context)
                .getDeviceId();
        // The id is produced by CommonUtils only when none is stored and is then saved, so later
        // calls return the stored value.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = CommonUtils.getInstance().getDeviceId(context);

            UtilSharedPreferences.getInstance(context).saveDeviceId(context,
                    deviceId);
        }
        return deviceId;
    }


    public WaitingDialog getWaitingDialog(Context context, String string) {
        // Returns an unshown dialog that the caller owns; dismissProgress does not track it.
        WaitingDialog dialog = new WaitingDialog(context);
        dialog.setText(string);
        return dialog;
    }

    public void showProgress(Context context, String text) {
        // The previous dialog is dismissed and replaced first, so only the latest one is tracked
        // and dismissProgress closes only that one.
        dismissProgress();
        waitingDialog = new WaitingDialog(context);
        waitingDialog.setText(text);
        if (!waitingDialog.isShowing())
            waitingDialog.show();
    }

    public void dismissProgress(){
        if (waitingDialog!=null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    public boolean isAllSameChar(String str) {
        boolean same = false;
        // Needs a non-empty string, which formatPass ensures before calling it. Returns true when
        // every character equals the first, so "aaaaaa" gives true and "aaaaab" gives false.
        char firstChar = str.charAt(0);
        for (int i = 0; i < str.length(); i++) {
            same = firstChar == str.charAt(i);
            if (!same) {
                return same;
            }
        }
        return same;
    }

    public boolean formatPass(Context context, String password) {
        // Rules run in order and stop at the first failure: empty, contains a space, outside 6 to
        // 20 characters, and all one repeated character.
        if (TextUtils.isEmpty(password)) {
            toast(context, "请输入密码");
            return false;
        }
        if (password.contains(" ")) {
            toast(context, "密码不能有空格");
            return false;
        }
        if (password.length() < 6 || password.length() > 20) {
            toast( context, "密码要求6-20位之间");
            return false;
        }
        if (isAllSameChar(password)) {
            Utils.getInstance().toast(context, "密码太简单，请重新设置");
            return false;
        }
        return true;
    }

    public boolean formatPassAgain(Context context, String password, String password2) {

        if (TextUtils.isEmpty(password)) {
            toast(context, "请输入密码");
            return false;
        }
        if (password.contains(" ")) {
            toast(context,  "密码不能有空格");
            return false;
        }
        if (password.length() < 6 || password.length() > 20) {
            toast(context,  "密码要求6-20位之间");
            return false;
        }
        // These are the same checks as formatPass without the repeated-character rule, after which
        // password2 must equal password.
        if (!password2.equals(password)) {
            toast(context, "两次输入不一致");
            return false;
        }

        return true;
    }

    /**
     * 获取手机的方向
     */
    public int getScreenOrientation(Activity activity) {
        // Any orientation other than landscape or portrait maps to ORIENTATION_UNDEFINED.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return Configuration.ORIENTATION_LANDSCAPE; // 手机横屏方向
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return Configuration.ORIENTATION_PORTRAIT; // 手机竖屏方向
        } else {
            return Configuration.ORIENTATION_UNDEFINED;
        }
    }

    public String getNetworkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing or disconnected active network reports UNKNOWN before the type is inspected.
        if (networkInfo == null || !networkInfo.isConnected())
            return "UNKNOWN";
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            return "WIFI";
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
            }
            // Subtypes not listed above fall through to their name. TD-SCDMA, WCDMA and CDMA2000
            // are still reported as 3G, and any other name is returned unchanged.
            String subtypeName = networkInfo.getSubtypeName();
            if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA") || subtypeName.equalsIgnoreCase("CDMA2000"))
                return "3G";
            return subtypeName;
        }
        return "UNKNOWN";
    }

    public String getPhoneModel() {
        // Computed once and cached; BRAND foo and MODEL bar give "foo bar".
        if (TextUtils.isEmpty(phoneModel)) {
            phoneModel = Build.BRAND + " " + Build.MODEL;
        }
        return phoneModel;
    }

    public static Map<String, String> getBirAgeSex(String certNo) {
        boolean isDigit = true;
        Calendar cal = Calendar.getInstance();
        int iCurrYear = cal.get(Calendar.YEAR);
        // For 15 characters all must be digits, and for 18 only the first 17. The loop tests the
        // previous result before reading each character. A non-digit in the last checked place
        // therefore leaves isDigit false without the early empty map, and the code then falls to
        // the branch giving empty birthday and sex.
        char[] number = certNo.toCharArray();
        if (number.length == 15) {
            for (int i = 0; i < number.length; i++) {
                if (isDigit) {
                    isDigit = Character.isDigit(number[i]);
                } else {
                    return new HashMap<>();
                }
            }
        } else if (number.length == 18) {
            for (int i = 0; i < number.length - 1; i++) {
                if (isDigit) {
                    isDigit = Character.isDigit(number[i]);
                } else {
                    return new HashMap<>();
                }
            }
        }
        /*
         * 验证合法性;生日,性别,年龄.
         */
        String iCardBirthday = "";
        int userAge = 0;
        // Sex defaults to F and switches to M when the sequence digits form an odd number.
        String iCardSex = "F"; // 默认性别为女;
        // 15-digit numbers carry a two-digit year, so 19 is prefixed. For 000000900101123, digits
        // 6 to 11 give 1990-01-01, the last three digits 123 are odd so sex is M, and age is the
        // current year minus 1990.
        if (isDigit && certNo.length() == 15) {
            iCardBirthday = "19"
                    + certNo.substring(6, 8)
                    + "-" + certNo.substring(8, 10)
                    + "-" + certNo.substring(10, 12);
            if (Integer.parseInt(certNo.substring(
                    certNo.length() - 3, certNo.length())) % 2 != 0) {
                iCardSex = "M";
            }
            userAge = iCurrYear - Integer.parseInt("19" + certNo.substring(6, 8));
        } else if (isDigit && certNo.length() == 18) {
            iCardBirthday = certNo
                    .substring(6, 10) + "-"
                    + certNo.substring(10, 12) + "-"
                    + certNo.substring(12, 14);
            if (Integer.parseInt(certNo.substring(
                    certNo.length() - 4, certNo.length() - 1)) % 2 != 0) {
                iCardSex = "M";
            }
            // Age is the difference of calendar years only; month and day are not used.
            userAge = iCurrYear - Integer.parseInt(certNo.substring(6, 10));
        } else {
            // Any other length, or a failed digit check, yields an empty birthday and sex with age
            // 0.
            iCardSex = "";
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("birthday", iCardBirthday);
        map.put("age", String.valueOf(userAge));
        map.put("sexCode", iCardSex);
        return map;
    }

    public boolean isRunningInEmulator(Context context) {
        boolean isEmulator = false;
        try {
            // Exceptions from the check are swallowed and leave the result false; the callback
            // only logs what was found.
            isEmulator = EasyProtectorLib.checkIsRunningInEmulator(
                    context,
                    new EmulatorCheckCallback() {
                        @Override
                        public void findEmulator(String emulatorInfo) {
                            Log.d("Emulator","findEmulator："+emulatorInfo);
                        }
                    });
            Log.d("Emulator","框架判断是否为模拟器："+isEmulator);
        } catch (Exception e) {
        }
        return isEmulator;
    }
}

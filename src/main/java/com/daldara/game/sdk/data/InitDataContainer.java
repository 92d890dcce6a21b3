/*
 * Holds six init-response strings and a success flag in a lazily created process-wide singleton.
 * initData copies them from a parsed UserInitRes, but only after isSDKInvoke reads the call stack
 * and accepts the calling class. If the caller's class name is outside com.daldara.game.sdk,
 * nothing is stored, so the getters keep returning null and isInitSuc stays false.
 */
package com.daldara.game.sdk.data;

import android.text.TextUtils;

import com.daldara.game.sdk.data.bean.UserInitRes;

public class InitDataContainer {
    private String forgotPwdUrl;
    private String bulletinUrl;
    private String loginFbTips;
    private String sdkTitle;
    private String userClauseUrl;
    private String simulatorRegister;
    /**
     * Set only once initData passes the caller check, and no code here sets it back to false.
     */
    private boolean isInitSuc = false;
    private static InitDataContainer mInstance = null;

    public static InitDataContainer getInstance() {
        // The outer test skips locking once the instance exists. The inner test inside the lock
        // stops two threads that both saw null from each creating an instance.
        if (mInstance == null) {

            synchronized (InitDataContainer.class) {
                if (mInstance == null) {
                    mInstance = new InitDataContainer();
                }
            }
        }
        return mInstance;
    }

    private InitDataContainer() {
    }

    public void initData(UserInitRes userRes) {
        if (!isSDKInvoke()) {
            return;
        }
        isInitSuc = true;
        forgotPwdUrl = userRes.getForgotPwdUrl();
        loginFbTips = userRes.getLoginFbTips();
        bulletinUrl = userRes.getBulletinUrl();
        sdkTitle = userRes.getSdkTitle();
        userClauseUrl = userRes.getUserClauseUrl();
        simulatorRegister = userRes.getSimulatorRegister();
    }

    public boolean isInitSuc() {
        return isInitSuc;
    }

    public static boolean isSDKInvoke() {
        StackTraceElement[] stackTraceElements = null;
        try {
            // The out-of-bounds read exists only to obtain a stack trace of the current thread at
            // this point.
            int[] array = new int[2];
            // 故意制造一个数组越界异常
            int i = array[4];
        } catch (ArrayIndexOutOfBoundsException e) {
            // 取得异常堆栈信息
            stackTraceElements = e.getStackTrace();
        }
        if (stackTraceElements != null) {        // 有异常堆栈信息
            // Frame 0 is this method and frame 1 its direct caller, so frame 2 is one level
            // further up.
            if (stackTraceElements.length >= 3) {  // 堆栈大小至少为3
                // 下标为2的信息是调用 initData 的类
                String callName = stackTraceElements[2].getClassName();   //取得下标为2 的异常信息内容
                if (!TextUtils.isEmpty(callName)) {
                    return callName.startsWith("com.daldara.game.sdk") ? true : false;
                }
            }
        }
        // A missing stack, fewer than three frames or an empty class name all end here, so the
        // check rejects a caller only when it can read a class name outside the package.
        return true;
    }


    public String getLoginFbTips() {
        return loginFbTips;
    }

    public String getForgotPwdUrl() {
        return forgotPwdUrl;
    }

    public String getBulletinUrl() {
        return bulletinUrl;
    }

    public String getSdkTitle() {
        return sdkTitle;
    }

    public String getUserClauseUrl() {
        return userClauseUrl;
    }

    public String getSimulatorRegister() {
        return simulatorRegister;
    }

}

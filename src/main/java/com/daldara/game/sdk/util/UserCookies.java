/*
 * Caches the logged-in user's account, id, password and login-type flags in memory and mirrors
 * them to the ll_user_cookies preferences file. The single instance reads the file only when it is
 * first created, so later getters serve the in-memory copy and the Context passed to later
 * getInstance calls is ignored. The same file also holds per-code flags that suppress tips
 * dialogs, and clearUserInfo wipes those along with the user data.
 */
package com.daldara.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 *用户浅存储 Cookies
 */
public class UserCookies {

    private static UserCookies mUserCookies;
    private SharedPreferences mSharedPreferences;

    private String mAccount; //用户平台的账号
    private String mUserId;
    private String mPwd; //用户平台的密码
    private boolean isPlatformLogin; //是否平台登录
    private boolean isVisitor; //是否游客账号

    private static final String SPF_KEY_ACCOUNT = "user_account";
    private static final String SPF_KEY_ID = "user_id";
    private static final String SPF_KEY_PWD = "user_password";
    private static final String SPF_KEY_IS_PLATFORM_LOGIN = "is_platform_login";
    private static final String SPF_KEY_IS_VISITOR = "is_visitor";

    private UserCookies(Context context) {
        mSharedPreferences = context.getSharedPreferences("ll_user_cookies", Context.MODE_PRIVATE);
        mAccount = mSharedPreferences.getString(SPF_KEY_ACCOUNT, null);
        mUserId = mSharedPreferences.getString(SPF_KEY_ID, null);
        mPwd = mSharedPreferences.getString(SPF_KEY_PWD, null);
        isPlatformLogin = mSharedPreferences.getBoolean(SPF_KEY_IS_PLATFORM_LOGIN, false);
        isVisitor = mSharedPreferences.getBoolean(SPF_KEY_IS_VISITOR, false);
    }

    public static UserCookies getInstance(Context context)
    {
        if (mUserCookies == null)
        {
            synchronized (UserCookies.class)
            {
                if (mUserCookies == null)
                {
                    mUserCookies = new UserCookies(context);
                }
            }
        }
        return mUserCookies;
    }

    /**
     * 保存用户信息
     * @param account
     * @param pwd
     */
    public void saveUserInfo(String userId, String account, String pwd, boolean isVisitor, boolean isPlatformLogin){
        // An empty account aborts the whole save, so the previously stored user stays in place.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        this.mUserId = userId;
        this.mAccount = account;
        this.mPwd = pwd;
        this.isVisitor = isVisitor;
        this.isPlatformLogin = isPlatformLogin;

        mSharedPreferences.edit()
                .putString(SPF_KEY_ACCOUNT, mAccount)
                .putString(SPF_KEY_ID, mUserId)
                .putString(SPF_KEY_PWD, pwd)
                .putBoolean(SPF_KEY_IS_PLATFORM_LOGIN, isPlatformLogin)
                .putBoolean(SPF_KEY_IS_VISITOR, isVisitor)
                .apply();
    }

    public void pwdChange(String pwd){
        if (TextUtils.isEmpty(pwd)) {
            return;
        }
        // The write is skipped when the password is empty or unchanged, so only real changes touch
        // the file.
        if (pwd.equals(mPwd)) {
            return;
        }

        this.mPwd = pwd;

        mSharedPreferences.edit()
                .putString(SPF_KEY_PWD, pwd)
                .apply();
    }

    /**
     * 清空用户缓存信息
     */
    public void clearUserInfo(){
        this.mAccount = null;
        this.mUserId = null;
        this.mPwd = null;
        this.isPlatformLogin = false;
        this.isVisitor = false;

        // clear() removes every key in the file, including the not_show_tips_dialog flags written
        // by setNotShowTipsDialog.
        mSharedPreferences.edit().clear().apply();
    }

    /**
     * 是否已经登录
     * @return
     */
    public boolean isLogin(){
        // Only the account decides login state; a saved user id or password alone does not count.
        return !TextUtils.isEmpty(mAccount);
    }

    public String getAccount() {
        return mAccount;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getPwd() {
        return mPwd;
    }

    public boolean isPlatformLogin() {
        return isPlatformLogin;
    }

    public boolean isVisitor() {
        return isVisitor;
    }

    public boolean isNotShowTipsDialog(int code) {
        return mSharedPreferences.getBoolean(getNotShowTipsDialogKeyByType(code), false);
    }
    
    public void setNotShowTipsDialog(int code, boolean notShow) {
        // commit writes synchronously, unlike the apply calls elsewhere, so the flag is on disk
        // when this returns.
        mSharedPreferences.edit().putBoolean(getNotShowTipsDialogKeyByType(code), notShow).commit();
    }

    private String getNotShowTipsDialogKeyByType(int code){
        // There is one key per code; for example, code 3 gives not_show_tips_dialog_by_type_3.
        // Codes that were never set read as false.
        return "not_show_tips_dialog_by_type_" + code;
    }
}

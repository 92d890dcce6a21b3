/*
 * Persists one string flag, under isCheck in the private CheckBox preferences file, through a
 * static setter and getter that open the file with the given Context on each call. setIsCheck
 * writes asynchronously with apply, and getIsCheck returns an empty string until a value has been
 * saved.
 */
package com.daldara.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *  SharedPreferences工具类
 *
 *  */
public class SharedPreferenceUtils {
    //数据文件名
    private static final String SHAREDPRE_FILE = "CheckBox";
    //键
    private static final String IS_CHECK = "isCheck";

    /**
     * 保存isCheck
     * @param context
     * @param value
     */
    public static void  setIsCheck(Context context,String value){
        SharedPreferences pre = context.getSharedPreferences(SHAREDPRE_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(IS_CHECK, value);
        editor.apply();
    }

    /**
     *获取isCheck
     * @param context
     * @return
     */
    public static String  getIsCheck(Context context){
        SharedPreferences pre = context.getSharedPreferences(SHAREDPRE_FILE,
                Context.MODE_PRIVATE);
        return pre.getString(IS_CHECK,"");
    }
}

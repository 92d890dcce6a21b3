/*
 * Gives one shared wrapper around MobclickAgent, UMConfigure and UMCrash. initUMeng starts full
 * analytics in manual page mode, after which pages, clicks, payments and custom errors are
 * reported through the methods here.
 */
package com.cytania.game;

import android.content.Context;

import com.MRNative.game.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;

import java.util.HashMap;
import java.util.Map;

/**
 * UMeng 统计工具类
 * 初始化 页面统计 点击事件 充值事件等
 */
public class UMengUtils {

    private static UMengUtils mInstance;

    /**
     * Lazy singleton with a double check. The lock is taken only while no instance exists yet.
     */
    public static UMengUtils getInstance() {
        if (null == mInstance) {
            synchronized (UMengUtils.class) {
                if (null == mInstance) {
                    mInstance = new UMengUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化UMeng
     *
     * @param application 初始化时候需要传递MyApplication 而不是MainActivity的实例
     */
    public void initUMeng(Context application, boolean isDebug) {
        // 日志开关 测试阶段开启 生产环境需要关闭日志的打印
        UMConfigure.setLogEnabled(isDebug);
        // 初始化友盟
        UMConfigure.init(application, application.getResources().getString(R.string.umeng_key), application.getResources().getString(R.string.umeng_channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        // In manual mode, pages are recorded only through the onPageStart and onPageEnd calls
        // below, made in pairs with the same name.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
    }

    public void onPageStart(String currentPageName) {
        MobclickAgent.onPageStart(currentPageName);
    }

    public void onPageEnd(String currentPageName) {
        MobclickAgent.onPageEnd(currentPageName);
    }

    /**
     * 上报带一个参数的自定义事件
     *
     * @param code          事件id
     * @param describeKey   参数名
     * @param describeValue 参数值
     */
    public void onClickEvent(Context context, String code, String describeKey, String describeValue) {
        // Sends the event with a map that holds the single key and value given.
        Map<String, Object> map = new HashMap<>();
        map.put(describeKey, describeValue);
        MobclickAgent.onEventObject(context, code, map);
    }

    /**
     * @param context
     * @param code    事件id
     * @param userId
     * @param orderId
     * @param item
     * @param amount
     * @param type    1:支付宝 其他:微信
     */
    public void onPayEvent(Context context, String code, String userId, String orderId, String item, String amount, int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("userid", userId);
        map.put("orderid", orderId);
        map.put("item", item);
        map.put("amount", amount);
        MobclickAgent.onEventObject(context, code, map);
        // Each payment is reported twice with the same map: once under code, and once under "zfb"
        // when type is 1 or "wx" for any other type. For example, type 2 sends code and then "wx".
        if (type == 1) {
            MobclickAgent.onEventObject(context, "zfb", map);
        } else {
            MobclickAgent.onEventObject(context, "wx", map);
        }
    }

    /**
     * 自定义异常统计
     *
     * @param error 异常内容
     * @param type  异常类型
     */
    public void onErrorEvent(String error, String type) {
        // Logs the error text under the given type as a custom crash log.
        UMCrash.generateCustomLog(error, type);
    }

}

/*
 * Listens on LocalBroadcastManager for four SDK actions and forwards their extras to JSBridge,
 * UMengUtils and TurboAgent. registerSdkBroadcast builds a new LocalReceiver with one filter for
 * all four actions. Every call registers one more receiver, so two calls deliver each broadcast
 * twice. The receiver picks a branch by intent action, and each branch reads its own extra.
 */
package com.cytania.game.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.monitor.log.TurboAgent;
import com.cytania.game.JSBridge;
import com.cytania.game.UMengUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalBroadcastUtils {


    /**
     * Any action that matches none of the other three ends in the register branch, and with this
     * filter that is only this action.
     */
    public static final String COMMON_REGISTER = "daldara_register";

    /**
     * The extra key for both the set-userid and register broadcasts, and also the attribute name
     * in the "__register" event.
     */
    private static final String COMMON_REGISTER_KEY = "userid";

    public static final String TIK_SET_USERID = "daldara_set_userid";
    public static final String TIK_SET_REGISTER = "daldara_set_register";
    public static final String COMMON_SET_PAY = "daldara_set_pay";


    /**
     * Used only to look up the LocalBroadcastManager, because onReceive gets its own context.
     */
    private final Context context;

    public LocalBroadcastUtils(Context context) {
        this.context = context;
    }

    public void registerSdkBroadcast() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(COMMON_REGISTER);
        intentFilter.addAction(TIK_SET_REGISTER);
        intentFilter.addAction(TIK_SET_USERID);
        intentFilter.addAction(COMMON_SET_PAY);
        LocalReceiver receiver = new LocalReceiver();
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    /**
     * Static, so the receiver keeps no reference to the enclosing LocalBroadcastUtils.
     */
    static class LocalReceiver extends BroadcastReceiver {
        private static final String TAG = LocalReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TIK_SET_USERID.equals(intent.getAction())) {
                String uid = intent.getStringExtra(COMMON_REGISTER_KEY);
                Log.e(TAG, "设置抖音id:" + uid);
                // An empty or missing id is only logged, not forwarded.
                if (!TextUtils.isEmpty(uid)) {
                    JSBridge.onSetDouYinUserID(uid);
                }
            } else if (TIK_SET_REGISTER.equals(intent.getAction())) {
                String register = intent.getStringExtra("register");
                Log.e(TAG, "设置抖音注册:" + register);
                if (!TextUtils.isEmpty(register)) {
                    JSBridge.onDouYinRegisterEvent(register);
                }
            }  else if (COMMON_SET_PAY.equals(intent.getAction())) {
                String payJson = intent.getStringExtra("pay");
                Log.e(TAG, "设置抖音支付");
                if (!TextUtils.isEmpty(payJson)) {
                    try {
                        // JSBridge gets the raw JSON before parsing, so it is called even when a
                        // later field is bad.
                        JSBridge.onDouYinPayEvent(payJson);
                        JSONObject jsonObject = new JSONObject(payJson);
                        String orderId = jsonObject.optString("id");
                        String amount = jsonObject.optString("money");
                        String userId = jsonObject.optString("userId");
                        String productTitle = jsonObject.optString("item");
                        // optString gives "" for a missing key, but getInt throws JSONException
                        // when payType is missing or not a number; that skips both reports without
                        // a trace.
                        int payChannel = jsonObject.getInt("payType");
                        UMengUtils.getInstance().onPayEvent(context,
                                "__finish_payment", userId, orderId, productTitle,
                                amount,
                                payChannel);
                        // Only JSONException is caught, so an empty or non-numeric money makes
                        // parseDouble throw NumberFormatException out of onReceive after the
                        // UMengUtils pay event has already been sent.
                        TurboAgent.onPay(Double.parseDouble(amount));
                    } catch (JSONException ignored) {
                    }
                }
            } else {
                String account = intent.getStringExtra(COMMON_REGISTER_KEY);
                Log.e(TAG, "注册监听:" + account);
                if (!TextUtils.isEmpty(account)) {
                    // "__register" is sent only for a non-empty account, while the "register"
                    // event and TurboAgent.onRegister fire every time, even with a null account.
                    UMengUtils.getInstance().onClickEvent(context, "__register", COMMON_REGISTER_KEY, account);
                }
                UMengUtils.getInstance().onClickEvent(context, "register", "register", account);
                TurboAgent.onRegister();
            }

        }
    }
}

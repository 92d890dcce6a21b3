package com.daldara.game.sdk.task.alipay;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.PayPlatformCallBackListener;

import java.util.Map;

/**
 * Hands an order to the payment SDK on a worker thread and reports its answer on the main thread:
 * 1 when paid, else 0 with the order.
 */
public class Alipay {

    private static final String PAID = "9000";
    private final Activity activity;

    public Alipay(Activity activity) {
        this.activity = activity;
    }

    /**
     * type 1 is an order of the H5 page (product, money, order number), 2 one of the pay page
     * (order id, description, extra data); the third value is reported back.
     */
    public void doAlipay(String subject, String body, String orderNo, int type, PayPlatformCallBackListener listener) {
        String orderInfo = "type=" + type + "&subject=" + subject + "&body=" + body + "&out_trade_no=" + orderNo;
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            String status = result.get("resultStatus");
            Log.i(SdkManager.DaldaRaSdkTag, "alipay result: " + result);
            activity.runOnUiThread(() -> listener.callBack(PAID.equals(status) ? 1 : 0, orderNo));
        }).start();
    }
}

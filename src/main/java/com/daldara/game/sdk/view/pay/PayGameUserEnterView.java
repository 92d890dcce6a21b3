/*
 * Shows a recharge-amount form inside an SdkDialog and turns the amount the user enters into a
 * launch of SDKActivity for game payment. init inflates the layout, wires the cancel button, the
 * outer exit area and the confirm button to onClick, and hooks the dialog's dismiss. Confirm
 * checks the text, trims it to two decimals and sends it on with the Bundle's product, server and
 * role strings. It then dismisses the dialog with isDialogAutoCancel set, so the dismiss listener
 * finishes the activity without reporting a cancel.
 */
package com.daldara.game.sdk.view.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SdkDialog;

/**
 *	文件名称：PayGameUserEnterView
 *	功能描述：用户输入PayGameUserEnterView
 */
public class PayGameUserEnterView extends RelativeLayout implements View.OnClickListener{
    private Activity mActivity;
    //布局view
    private View convertMainView;
    //用户输入布局
    private LinearLayout layRechargeUserEnterExit;
    //用户输入金额
    private EditText edtUserEnterValue;
    //取消
    private Button btnCancel;
    //确定
    private Button btnConfirm;
    //传递过来的Bundle参数
    private Bundle bundle;
    /**
     * Set to true only just before the confirm path dismisses the dialog; the dismiss listener
     * reads it to tell a hand-off to payment from a user cancel.
     */
    private boolean isDialogAutoCancel = false;
    private SdkDialog mSdkDialog;
    //长度不小于0.01元（1分），不大于10000
    //金额
    private float moneyFloat;

    /**
     * The dialog must be non-null, since init registers its dismiss listener on it; the bundle is
     * read only on confirm. The superclass gets the application context, while the layout is
     * inflated with the activity.
     */
    public PayGameUserEnterView(Activity activity, SdkDialog sdkDialog, Bundle bundle) {
        super(activity.getApplicationContext());
        mActivity = activity;
        this.mSdkDialog = sdkDialog;
        this.bundle = bundle;
        init();
    }

    private void init(){
        convertMainView = View.inflate(mActivity, UtilResources.getLayoutId("ll_recharge_user_enter"), null);
        addView(convertMainView);
        layRechargeUserEnterExit = (LinearLayout) convertMainView.findViewById(UtilResources.getId("ll_recharge_user_enger_exit"));
        edtUserEnterValue = (EditText) convertMainView.findViewById(UtilResources.getId("ll_user_enter_value"));
        btnCancel = (Button) convertMainView.findViewById(UtilResources.getId("ll_cancel_button"));
        btnConfirm = (Button) convertMainView.findViewById(UtilResources.getId("ll_confirm_button"));
        layRechargeUserEnterExit.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Replaces any dismiss listener already set on this dialog, and every dismiss, whatever
        // triggered it, ends up finishing the activity.
        mSdkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isDialogAutoCancel) {
                    // Code 221 with the localized cancel text goes to the game's pay listener only
                    // when the dismiss did not come from a successful confirm.
                    SdkManager.defaultSDK().getOnPayListener().callBack(221, mActivity.getResources().getString(UtilResources.getStringId("ll_pay_cancel")));
                }
                mActivity.finish();//即使不是主动，取消，也要结束该Activity
            }
        });
    }

    /**
     * Builds a bare view with no layout, dialog or listeners; onClick relies on fields that only
     * the other constructor sets.
     */
    public PayGameUserEnterView(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {

        // Tapping the area outside the form counts the same as cancel; the flag is reset so the
        // dismiss listener reports the cancel.
        if (v == btnCancel || v == layRechargeUserEnterExit) {
            isDialogAutoCancel = false;
            mSdkDialog.dismiss();
        } else if (v == btnConfirm){
            String enterMoney = edtUserEnterValue.getText().toString();
            // A lone "." is rejected here because Float.valueOf cannot parse it.
            if (enterMoney == null || enterMoney.length() == 0 || ".".equals(enterMoney)){
                //充值金额不能为空
                Utils.getInstance().toast(mActivity, "充值金额不能为空");
            } else {
                // Keeps at most two digits after the point by cutting, not rounding: "12.345" has
                // the point at index 2 and length 6, 6 - 2 = 4 > 2, so it becomes "12.34"; "12.3"
                // gives 2 and is left as is.
                if (enterMoney.indexOf(".") != -1 && enterMoney.length() - enterMoney.indexOf(".") > 2){
                    //是分段数据，且传入的值长度大于2
                    enterMoney = enterMoney.substring(0, enterMoney.indexOf(".")+3);
                }
                // Parsing happens after the cut, so "0.009" becomes "0.00", parses to 0 and is
                // refused below; accepted amounts lie above 0 and up to 10000.
                moneyFloat = Float.valueOf(enterMoney);
                //金额最小不能为小于0.01元
                if (moneyFloat <= 0){
                    Utils.getInstance().toast(mActivity, "充值金额最低不能小于0.01元");
                    return;
                }
                //金额最大不能大于10000
                if (moneyFloat > 10000){
                    Utils.getInstance().toast(mActivity, "最大充值金额不能超过一万元");
                    return;
                }

                // The extra keys match the ones PayWebView reads from its Bundle, and the position
                // PAY_GAME is the constant declared there.
                Intent intent = new Intent(mActivity, SDKActivity.class);
                intent.putExtra(SDKActivity.KEY_POSITION, PayWebView.PAY_GAME);
                intent.putExtra("KEY_MONEY", moneyFloat);
                intent.putExtra("KEY_PRDUCTNAME", bundle.getString("KEY_PRDUCTNAME"));
                intent.putExtra("KEY_EXTINFO", bundle.getString("KEY_EXTINFO"));
                intent.putExtra("KEY_SERVERID", bundle.getString("KEY_SERVERID"));
                intent.putExtra("KEY_ROLEID", bundle.getString("KEY_ROLEID"));
                intent.putExtra("KEY_ROLENAME", bundle.getString("KEY_ROLENAME"));
                mActivity.startActivity(intent);
                // The flag is set before dismiss so the listener skips the cancel callback but
                // still finishes this activity.
                if (mSdkDialog != null && mSdkDialog.isShowing()) {
                    isDialogAutoCancel = true;
                    mSdkDialog.dismiss();
                }
            }
        }
    }
}

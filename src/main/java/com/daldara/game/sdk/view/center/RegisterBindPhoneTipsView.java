/*
 * Tip screen shown after registration that displays the account and password, saves a snapshot of
 * itself as an image, and asks the user to either cancel or bind a phone. Both choices need the
 * agreement box ticked and reach the caller as BIND_CANCEL or BIND_PHONE through
 * OnBindPhoneDialogClickListener; the clause link opens UserClauseDialog.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.net.ParseException;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.util.SaveViewPhoto;

public class RegisterBindPhoneTipsView extends FrameLayout implements View.OnClickListener {
    /**
     * Codes passed to bindDialogClick; the caller tells the two choices apart by these values.
     */
    public static final int BIND_CANCEL = 1;
    public static final int BIND_PHONE = 2;

    private Activity mActivity;
    private String account, password;

    private OnBindPhoneDialogClickListener mBindPhoneDialogClickListener;

    private Button btnCancel, btnBind;
    private TextView tvClause;
    private CheckBox checkBox;

    public interface OnBindPhoneDialogClickListener {
        void bindDialogClick(int dialogType);
    }

    public RegisterBindPhoneTipsView(Activity context, String mAccount,
                                     String mPassword, OnBindPhoneDialogClickListener bindPhoneDialogClickListener) {
        super(context);
        mActivity = context;
        mBindPhoneDialogClickListener = bindPhoneDialogClickListener;
        account = mAccount;
        password = mPassword;
        initViews();
    }

    private void initViews() {
        View.inflate(mActivity,
                UtilResources.getLayoutId("br_register_bind_phone_tip"), this);
        btnCancel = (Button) findViewById(UtilResources.getId("btn_cancel"));
        btnBind = (Button) findViewById(UtilResources.getId("btn_bind"));
        checkBox = (CheckBox) findViewById(UtilResources.getId("checkBox"));

        btnCancel.setOnClickListener(this);
        btnBind.setOnClickListener(this);

        TextView accountView = (TextView) findViewById(UtilResources.getId("account"));
        TextView passwordView = (TextView) findViewById(UtilResources.getId("password"));
        accountView.setText("账号：" + account);
        passwordView.setText("密码：" + password);
        tvClause = (TextView) findViewById(UtilResources.getId("tv_clause"));
        tvClause.setOnClickListener(this);
        
		// The snapshot is posted 300 ms later on this thread's looper, so the view has been laid
		// out and drawn with the account and password text before it is captured.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				SaveViewPhoto savePhoto = new SaveViewPhoto(mActivity);
				try {
					savePhoto.SaveBitmapFromView(RegisterBindPhoneTipsView.this);
				} catch (ParseException e) {
					Toast.makeText(mActivity, "图片保存失败，请自行保存！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}, 300);
    }

    @Override
    public void onClick(View v) {
        // Both buttons are gated on the checkbox; while it is unticked the listener is not called
        // and a toast is shown instead.
        if (v == btnCancel) {
            if(checkBox.isChecked()){
                mBindPhoneDialogClickListener.bindDialogClick(BIND_CANCEL);
            }else {
                Toast.makeText(mActivity,"请勾选协议",Toast.LENGTH_SHORT).show();
            }

        } else if (v == btnBind) {
            if(checkBox.isChecked()){
                mBindPhoneDialogClickListener.bindDialogClick(BIND_PHONE);
            } else {
                Toast.makeText(mActivity,"请勾选协议",Toast.LENGTH_SHORT).show();
            }

        } else if (v == tvClause){
            new UserClauseDialog(mActivity).show();
        }
    }

}

/*
 * Phone-number registration screen: the user enters an 11-digit number, requests an SMS code, then
 * submits number, code and password once the agreement box is ticked. Clicks go through onClick,
 * which either asks mLoginTypeListener to switch screens, toggles password visibility, opens the
 * clause dialog, or starts one of two POST requests. A successful code request starts a 60-second
 * countdown that locks the send button. A successful registration hands the decoded response and
 * the typed password to mLoginSuccessListener, then broadcasts the new user id locally. Both
 * requests run input checks from Utils first and return early when any check fails.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.SharedPreferenceUtils;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机登录
 *
 */
public class PhoneLoginView extends FrameLayout implements View.OnClickListener {
    private Activity mActivity;
    /**
     * Decodes each response body into a map before status and msg are read from it.
     */
    private JsonObjectCoder mJsonObjectCoder;
    private EditText editPhone, editVerifyCode, mEdtPhonePassword;// 手机号，验证码，密码
    private Button btnSendVerifyCode, btnBack, btnRegister;// 发送验证码button
    private MD5Encode mMd5Encode;
    /**
     * Receives LoginHomeDialog screen-type constants when the user goes back to account login or
     * moves on to account registration.
     */
    private OnLoginTypeListener mLoginTypeListener;
    /**
     * Called only after a registration response that has HTTP 200 and status 1, with the decoded
     * response map and the password as typed.
     */
    private OnLoginSuccessListener mLoginSuccessListener;
    /**
     * Created lazily on the first registration attempt and reused after that; used only to send
     * the registration broadcast.
     */
    private LocalBroadcastManager localBroadcastManager;
    private TextView accountRegister, tvClause, tvTitle;
    private ImageView ivShowOrHidePassword, ivBack;
    private CheckBox checkBox;

    /**
     * Implemented by the caller to take over once phone registration succeeds; data is the whole
     * decoded JSON response.
     */
    public interface OnLoginSuccessListener {
        void onLoginSuccess(Map<String, Object> data, String password); // 登录成功回调函数
    }

    /**
     * 手机号输入监听，输入11位时才可发送验证码
     */
    private TextWatcher phoneTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // 未做任何处理

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // 未做任何处理

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the watched field itself. Only an exact length of 11 enables the send button,
            // so 10 or 12 characters disable it, and no digit check is made here.
            String phone = editPhone.getText().toString();
            if (phone.length() == 11) {
                btnSendVerifyCode.setEnabled(true);
            } else {
                btnSendVerifyCode.setEnabled(false);
            }

        }
    };

    /**
     * Field initializers such as phoneTextWatcher and timer run before this body, so both exist
     * when initViews attaches the watcher and when a response later starts the timer.
     */
    public PhoneLoginView(Activity context, OnLoginTypeListener typeListener, OnLoginSuccessListener listener) {
        super(context);
        mActivity = context;
        mLoginTypeListener = typeListener;
        mLoginSuccessListener = listener;
        mJsonObjectCoder = new JsonObjectCoder();
        mMd5Encode = new MD5Encode();
        initViews();
    }

    /**
     * Inflates the layout into this view and looks up each widget by resource name through
     * UtilResources rather than by generated ids.
     */
    public void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("br_phone_login"), this);
        editPhone = (EditText) findViewById(UtilResources
                .getId("edit_account"));
        editPhone.addTextChangedListener(phoneTextWatcher);
        editVerifyCode = (EditText) findViewById(UtilResources
                .getId("edit_verifyCode"));
        btnSendVerifyCode = (Button) findViewById(UtilResources
                .getId("btn_sendVerifyCode"));
        btnBack = (Button) findViewById(UtilResources.getId("btn_back"));
        btnBack.setOnClickListener(this);
        // Starts disabled; only phoneTextWatcher or the timer's onFinish enable it again.
        btnSendVerifyCode.setEnabled(false);

        btnSendVerifyCode.setOnClickListener(this);
        mEdtPhonePassword = (EditText) findViewById(UtilResources.getId("edit_password"));

        accountRegister = (TextView) findViewById(UtilResources.getId("account_register"));
        accountRegister.setOnClickListener(this);
        ivShowOrHidePassword = (ImageView) findViewById(UtilResources.getId("iv_showOrHidePassword"));
        ivShowOrHidePassword.setOnClickListener(this);
        btnRegister = (Button) findViewById(UtilResources.getId("btn_register"));
        btnRegister.setOnClickListener(this);
        tvClause = (TextView)findViewById(UtilResources.getId("tv_clause"));
        tvClause.setOnClickListener(this);
        // Has no listener of its own; onClick reads its state only when btnRegister is pressed.
        checkBox = (CheckBox) findViewById(UtilResources.getId("checkBox"));

    }

    /**
     * 按钮的点击事件监听
     */
    @Override
    public void onClick(View v) {
        // Dispatches by identity against the stored widgets; a view that matches none of them
        // falls through with no effect.
        if (v == btnBack) {
            mLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_NAME);
        } else if (v == btnSendVerifyCode) {
            getPhoneSms();
        } else if (v == accountRegister) {
            mLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_REGISTER);
        } else if (v == ivShowOrHidePassword) {
            // The icon's selected state tracks visibility: selected means plain text through
            // HideReturnsTransformationMethod, unselected means masked.
            if (ivShowOrHidePassword.isSelected()) {
                ivShowOrHidePassword.setSelected(false);
                mEdtPhonePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                ivShowOrHidePassword.setSelected(true);
                mEdtPhonePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        } else if (v == btnRegister) {
            // Registration is refused with a toast until the agreement box is ticked, and none of
            // the input checks run in that case.
            if (checkBox.isChecked()) {
                authPhoneCode();
            } else {
                Toast.makeText(mActivity, "请先勾选协议", Toast.LENGTH_SHORT).show();
            }

        } else if (v == tvClause) {
            new UserClauseDialog(mActivity).show();
        }
    }

    /**
     * 获取手机验证码
     */
    private void getPhoneSms() {
        String phone = editPhone.getText().toString();
        // Network and phone-format checks run before any request is built; each returns false to
        // stop here.
        if (!Utils.getInstance().checkNet(mActivity)) {
            return;
        }
        if (!Utils.getInstance().formatPhone(mActivity, phone)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        Utils.getInstance().showProgress(mActivity, "正在获取验证码");
        // The handler decodes the body as JSON. Only HTTP 200 with status 1 starts the countdown;
        // any other status shows the server's msg as a toast.
        TwitterRestClient.post(SdkUrl.getNewUserUrl(SdkUrl.USER_LOGIN_GET_PHONE),
                new NewFetchSdkUrlParams(mActivity).fetchParams(params),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

                    @Override
                    public void onSuccess(int statusCode,
                                          Map<String, String> headers, byte[] responseBody) {
                        String responseString = new String(responseBody);
                        Map<String, Object> data = mJsonObjectCoder.decode(responseString,
                                null);
                        if (statusCode == 200) {
                            if (Integer.parseInt(data.get("status").toString()) == 1) {
                                // Starting the timer leads to onTick, which disables the button
                                // each second; setClickable(false) also blocks clicks until
                                // onFinish restores them.
                                timer.start();
                                btnSendVerifyCode.setClickable(false);
                            } else {
                                Utils.getInstance().toast(
                                        mActivity,
                                        data.get("msg").toString());
                            }
                        }

                    }
                });
    }

    /**
     * 手机注册
     **/
    private void authPhoneCode() {

        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager
                    .getInstance(mActivity);
        }

        final String phone = editPhone.getText().toString();
        final String phoneCode = editVerifyCode.getText().toString();
        final String phonePassword = mEdtPhonePassword.getText().toString();

        // Checks run in the order network, phone, code, password; the first false return ends the
        // attempt, so later fields are not checked.
        if (!Utils.getInstance().checkNet(mActivity)) {
            return;
        }
        if (!Utils.getInstance().formatPhone(mActivity, phone)) {
            return;
        }
        if (!Utils.getInstance().formatPhoneCode(mActivity, phoneCode)) {
            return;
        }
        if (!Utils.getInstance().formatPhonePassword(mActivity, phonePassword)) {
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("phoneCode", phoneCode);
        // The password is sent only in the form produced by mMd5Encode.authEncode; the plain value
        // stays local and goes to the success listener.
        params.put("userTemp", mMd5Encode.authEncode(phonePassword, "YOUR_AUTH_KEY"));
        Utils.getInstance().showProgress(mActivity, "正在注册");
        TwitterRestClient.post(SdkUrl.getNewUserUrl(SdkUrl.USER_LOGIN_AUTH_PHONE),
                new NewFetchSdkUrlParams(mActivity).fetchParams(params),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

                    @Override
                    public void onSuccess(int statusCode,
                                          Map<String, String> headers, byte[] responseBody) {
                        String responseString = new String(responseBody);
                        Map<String, Object> data = mJsonObjectCoder.decode(responseString,
                                null);
                        if (statusCode == 200) {
                            // Runs for every HTTP 200 response before status is examined, so a
                            // registration with a status other than 1 still stores this flag.
                            SharedPreferenceUtils.setIsCheck(mActivity, "1");
                            if (Integer.parseInt(data.get("status").toString()) == 1) {
                                // The listener runs before the broadcast, so receivers of
                                // "daldara_register" see a session that has already been handed
                                // over. "userId" must be present when status is 1.
                                mLoginSuccessListener.onLoginSuccess(data, phonePassword);

                                // 发送注册成功广播
                                Intent intent = new Intent("daldara_register");
                                intent.putExtra("userid", data.get("userId").toString());
                                localBroadcastManager.sendBroadcast(intent);
                            } else {
                                Utils.getInstance().toast(
                                        mActivity,
                                        data.get("msg").toString());
                            }

                        }

                    }
                });
    }

    // 定时器
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {

        // Disables the button on every tick, which overrides any re-enable the phone watcher made
        // in between.
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division of the remaining time: with 45500 ms left the label reads "45秒后重试".
            btnSendVerifyCode.setText(millisUntilFinished / 1000 + "秒后重试");
            btnSendVerifyCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Restores the label from the string resource and undoes both the disabled and the
            // non-clickable state set during the countdown.
            btnSendVerifyCode.setText(UtilResources.getStringId("br_send_phone_verify"));
            btnSendVerifyCode.setEnabled(true);
            btnSendVerifyCode.setClickable(true);
        }
    };
}

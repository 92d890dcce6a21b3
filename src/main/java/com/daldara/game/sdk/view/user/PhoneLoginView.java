/*
 * Builds the phone-number screen that asks for an SMS code and then submits phone, code and
 * password to register and log in. Taps route through onClick: the verify button runs getPhoneSms,
 * the submit button runs authPhoneCode, and the register text hands control back to the chooser
 * listener. Both requests check input locally, post through the shared REST client and read the
 * reply as a decoded JSON map whose status of 1 means success. One 60-second countdown locks the
 * verify button after each successful code request. After a successful submit the success listener
 * runs first, and then a local broadcast carries the new user id.
 */
package com.daldara.game.sdk.view.user;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class PhoneLoginView extends FrameLayout implements View.OnClickListener{

	// #############################内部类 start############################
	public interface OnLoginSuccessListener {
		/**
		 * Called only when the server reports status 1, with the whole decoded reply map and the
		 * password exactly as typed, not the encoded value that was sent.
		 */
		void onLoginSuccess(Map<String, Object> userInfo, String password);
	}
	// #############################内部类 end############################

	// #############################常量 start############################
	/**
	 * 密码加密密钥
	 */
	private static final String AUTH_KEY = "AUTH_KEY_PLACEHOLDER";
	// #############################常量 end############################

	// #############################变量 start############################
	/**
	 * 宿主Activity
	 */
	private Activity mActivity;

	/**
	 * 手机短信获取倒计时
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {

		// Fires about once a second, and integer division turns the remaining milliseconds into
		// whole seconds, so 45300 ms shows 45 before the retry suffix; the pressed background
		// stays on for the whole minute.
		public void onTick(long millisUntilFinished) {
			mBtnLoginPhoneVerify.setText(millisUntilFinished / 1000
					+ "秒后重试");
			mBtnLoginPhoneVerify.setBackgroundResource(UtilResources.getDrawableId("ll_get_code_btn_bg_down"));
		}

		// Restores the label and the normal background and makes the button clickable again,
		// undoing the lock set when the code request succeeded.
		public void onFinish() {
			mBtnLoginPhoneVerify.setText("获取验证码");
			mBtnLoginPhoneVerify.setBackgroundResource(UtilResources.getDrawableId("ll_get_code_btn_bg_normal"));
			mBtnLoginPhoneVerify.setClickable(true);
		}
	};

	/**
	 * MD5加密工具类
	 */
	private MD5Encode mMd5Encode;

	/**
	 * Json解析辅助类
	 */
	private JsonObjectCoder mJsonObjectCoder;

	/**
	 * 登录点击监听器
	 */
	private ChooseLoginView.OnLoginClickListener mOnLoginClickListener;

	/**
	 * 登录成功监听器
	 */
	private OnLoginSuccessListener mOnLoginSuccessListener;
	
	private EditText mEdtLoginPhone;
	
	private EditText mEdtPhoneVerify;
	
	private EditText mEdtPhonePassword;
	
	private TextView mTxtUserNameRegister;

	private Button mBtnLoginPhoneVerify;

	/**
	 * Created lazily on the first submit and reused afterwards; it delivers the registration
	 * broadcast only within this app process.
	 */
	private LocalBroadcastManager localBroadcastManager;
	
	private Button mBtnLoginPhoneSubmit;

	// #############################变量 end############################

	// #############################构造 start############################
	/**
	 * 构造
	 */
	public PhoneLoginView(Activity mActivity,
			OnLoginSuccessListener mOnLoginSuccessListener, ChooseLoginView.OnLoginClickListener mOnLoginClickListener) {
		super(mActivity);
		this.mActivity = mActivity;
		this.mOnLoginClickListener = mOnLoginClickListener;
		mJsonObjectCoder = new JsonObjectCoder();
		this.mOnLoginSuccessListener = mOnLoginSuccessListener;
		mMd5Encode = new MD5Encode();
		initViews();
	}

	// #############################构造 end############################

	// #############################对外方法 start############################
	public void initViews() {
		// Inflates the phone layout into this frame itself, so every findViewById below searches
		// that layout; ids are resolved from these name strings at runtime, so they must match the
		// resource names.
		inflate(mActivity, UtilResources.getLayoutId("ll_login_phone_view"), this);
		mEdtLoginPhone = (EditText) findViewById(UtilResources.getId("edt_loginPhone"));
		mEdtPhoneVerify = (EditText) findViewById(UtilResources.getId("edt_loginPhoneVerify"));
		mEdtPhonePassword = (EditText) findViewById(UtilResources.getId("edt_loginPhonePassword"));
		mTxtUserNameRegister = (TextView) findViewById(UtilResources.getId("txt_user_name_register"));
		mTxtUserNameRegister.setOnClickListener(this);

	mBtnLoginPhoneVerify = (Button) findViewById(UtilResources.getId("btn_phoneResendVerify"));
	mBtnLoginPhoneVerify.setOnClickListener(this);
		
		mBtnLoginPhoneSubmit = (Button) findViewById(UtilResources.getId("btn_loginPhone"));
		mBtnLoginPhoneSubmit.setOnClickListener(this);
	}
	// #############################对外方法 end############################
	
	// #############################View点击事件 start############################
	@Override
	public void onClick(View v) {
		// Dispatch compares view identity, so only the three views wired in initViews trigger
		// anything and other clicks are ignored.
		if (v == mBtnLoginPhoneVerify) {
			getPhoneSms();
		}else if(v == mBtnLoginPhoneSubmit){
			authPhoneCode();
		}else if(v == mTxtUserNameRegister){
			// Passes code 4 unchanged to the listener given in the constructor; that listener must
			// be non-null when the register text is tapped.
			mOnLoginClickListener.onLoginClickListener(4);
		}
	}
	// #############################View点击事件 end############################

	// #############################业务方法 start############################
	private void getPhoneSms() {
		// Read once before the checks, so the value that is validated is the same one that is
		// sent.
		final String loginPhone = mEdtLoginPhone.getText().toString();

		// ----------------------------------------------------数据校验-------
		// 检测网络是否正常
		if (!Utils.getInstance().checkNet(mActivity)) {
			// A failed network check stops here, before any progress dialog or request.
			return;
		}

		// 检测手机号是否合法
		if (!Utils.getInstance().formatPhone(mActivity, loginPhone)) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", loginPhone);

		Utils.getInstance().showProgress(mActivity, "正在获取验证码");
		// Sends only the phone number, passed through fetchParams, to the code-request endpoint.
		TwitterRestClient.post(SdkUrl.getNewUserUrl(SdkUrl.USER_LOGIN_GET_PHONE),
				new NewFetchSdkUrlParams(mActivity).fetchParams(params),
				new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
					@Override
					public void onSuccess(int statusCode,
										  Map<String, String> headers, byte[] responseBody) {
						String infoPhone = new String(responseBody);
						Map<String, Object> mapPhone = mJsonObjectCoder.decode(
								infoPhone, null);
						// Only a 200 reply is examined; any other status that reaches onSuccess is
						// dropped with no message.
						if (statusCode == 200) {
							// status must parse as an integer: 1 starts the 60-second lock, and
							// any other value shows the server's msg text.
							if (Integer.parseInt(mapPhone.get("status")
									.toString()) == 1) {
								// 开始倒计时，期间禁止重复获取验证码
								timer.start();
								// Disabling clicks right after the timer starts blocks another
								// code request until onFinish turns clicks back on.
								mBtnLoginPhoneVerify.setClickable(false);
							} else {
								Utils.getInstance().toast(mActivity,
										mapPhone.get("msg").toString());
							}
						}
					}
				});
	}

	private void authPhoneCode() {
		// Created before validation so that the success callback, which runs later, always finds a
		// manager.
		if (localBroadcastManager == null) {
			localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
		}
		final String phone = mEdtLoginPhone.getText().toString();
		final String phoneCode = mEdtPhoneVerify.getText().toString();
		// Captured as final so the callback can hand the plain password to the listener.
		final String password = mEdtPhonePassword.getText().toString();
		
		// 检测网络是否正常
		if (!Utils.getInstance().checkNet(mActivity)) {
			return;
		}

		// 校验手机号是否合法
		if (!Utils.getInstance().formatPhone(mActivity, phone)) {
			return;
		}

		// 校验验证码是否合法
		if (!Utils.getInstance().formatPhoneCode(mActivity, phoneCode)) {
			return;
		}
		
		// 校验密码是否合法
		if (!Utils.getInstance().formatPhonePassword(mActivity, password)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("phoneCode", phoneCode);
		// The password is sent only in its authEncode form under AUTH_KEY, in the userTemp field.
		params.put("userTemp", mMd5Encode.authEncode(password, AUTH_KEY));

		Utils.getInstance().showProgress(mActivity, "正在注册");
		TwitterRestClient.post(SdkUrl.getNewUserUrl(SdkUrl.USER_LOGIN_AUTH_PHONE),
				new NewFetchSdkUrlParams(mActivity).fetchParams(params),
				new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
					@Override
					public void onSuccess(int statusCode,
										  Map<String, String> headers, byte[] responseBody) {
						String infoPhoneCode = new String(responseBody);
						Map<String, Object> mapPhoneCode = mJsonObjectCoder.decode(infoPhoneCode, null);
						if (statusCode == 200) {
							if (Integer.parseInt(mapPhoneCode.get("status").toString()) == 1) {
								// The listener runs before the broadcast, so its work with the
								// user map happens before any receiver hears of the registration.
								mOnLoginSuccessListener.onLoginSuccess(mapPhoneCode, password);
								Intent intent = new Intent("daldara_register");
								// 添加用户数据
								intent.putExtra("userid", mapPhoneCode.get("userId").toString());
								localBroadcastManager.sendBroadcast(intent);
							} else {
								Utils.getInstance().toast(mActivity,
										mapPhoneCode.get("msg").toString());
							}
						}
					}
				});
	}
	// #############################业务方法 end############################


}

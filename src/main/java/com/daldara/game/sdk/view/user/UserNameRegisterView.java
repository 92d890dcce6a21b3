/*
 * Builds the user-name registration screen, which checks name, password and repeated password,
 * posts the name with the encoded password and announces the new account. A tap on the register
 * button runs userNameRegister, and the phone-register text hands control to the chooser listener
 * with code 2. A reply with status 1 goes first to the success listener, with the decoded map and
 * the typed password. It then goes out as a local broadcast carrying the user id.
 */
package com.daldara.game.sdk.view.user;

import android.app.Activity;
import android.content.Intent;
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

public class UserNameRegisterView extends FrameLayout implements View.OnClickListener {

	// #############################内部类 start############################
	public interface OnLoginSuccessListener {
		/**
		 * Receives the decoded reply and the password as typed.
		 */
		void onLoginSuccess(Map<String, Object> userInfo, String cryptPassword);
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
	 * 本地引用
	 */
	private Activity mActivity;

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
	
	private EditText mEdtRegisterUserName;
	
	private EditText mEdtRegisterUserPassword;
	
	private EditText mEdtRegisterUserRePassword;
	
	private Button mBtnRegisterUserName;
	
	private TextView mTxtPhoneRegister;
	
	/**
	 * Created on the first register tap and reused after that.
	 */
	private LocalBroadcastManager localBroadcastManager;

	// #############################变量 end############################
	
	// #############################构造 start############################
	/**
	 * 构造
	 */
	public UserNameRegisterView(Activity mActivity,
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
	
	public void initViews() {
		// Inflates into this frame so the lookups below find the form fields; the two click
		// targets are wired here.
		inflate(mActivity, UtilResources.getLayoutId("ll_user_name_register_view"), this);
		mEdtRegisterUserName = (EditText) findViewById(UtilResources.getId("edt_registerUserName"));
		mEdtRegisterUserPassword = (EditText) findViewById(UtilResources.getId("edt_registerUserPassword"));
		mEdtRegisterUserRePassword = (EditText) findViewById(UtilResources.getId("edt_registerUserRePassword"));
		
		mTxtPhoneRegister = (TextView) findViewById(UtilResources.getId("txt_phone_register"));
		mTxtPhoneRegister.setOnClickListener(this);
		
		mBtnRegisterUserName = (Button) findViewById(UtilResources.getId("btn_registerUserName"));
		mBtnRegisterUserName.setOnClickListener(this);
	}
	
	// #############################View点击事件 start############################
	@Override
	public void onClick(View v) {
		if (v == mBtnRegisterUserName) {
			userNameRegister();
		}else if(v == mTxtPhoneRegister){
			// Code 2 goes unchanged to the listener given in the constructor.
			mOnLoginClickListener.onLoginClickListener(2);
		}
	}
	// #############################View点击事件 end############################

	// #############################业务方法 start############################
	/**
	 * 用户名注册方法
	 */
	private void userNameRegister() {
		// Created before any check so the callback can always send the broadcast.
		if (localBroadcastManager == null) {
			localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
		}
		final String userName = mEdtRegisterUserName.getText().toString();
		final String password = mEdtRegisterUserPassword.getText().toString();
		final String rePassword = mEdtRegisterUserRePassword.getText().toString();

		// Checks run in the order network, name, password, repeat; the first one that fails ends
		// the method before any progress dialog or request.
		if (!Utils.getInstance().checkNet(mActivity)) {
			return;
		}
		// 校验用户名是否合法
		if (!Utils.getInstance().formatUserName(mActivity, userName)) {
			return;
		}

		// Uses the same password rule that the phone view applies.
		if (!Utils.getInstance().formatPhonePassword(mActivity, password)) {
			return;
		}

		// Gets both entries, so a mismatch stops here.
		if (!Utils.getInstance().formatRePassword(mActivity, password, rePassword)) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		// The repeat field is never sent; only the name and the encoded password are posted.
		params.put("userName", userName);
		params.put("userTemp", mMd5Encode.authEncode(password, AUTH_KEY));

		Utils.getInstance().showProgress(mActivity, "正在注册");
		TwitterRestClient.post(SdkUrl.getNewUserUrl(SdkUrl.USER_LOGIN_USER_NAME),
				new NewFetchSdkUrlParams(mActivity).fetchParams(params),
				new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

					@Override
					public void onSuccess(int statusCode,
										  Map<String, String> headers, byte[] responseBody) {
						String infoUserSubmit = new String(responseBody);
						Map<String, Object> mapUserSubmit = mJsonObjectCoder.decode(
								infoUserSubmit, null);
						// Non-200 replies that reach onSuccess are dropped with no message.
						if (statusCode == 200) {
							if (Integer.parseInt(mapUserSubmit.get("status")
									.toString()) == 1) {
								// The listener runs before the broadcast, and a successful reply
								// must contain userId.
								mOnLoginSuccessListener.onLoginSuccess(mapUserSubmit, password);
								Intent intent = new Intent("daldara_register");
								// 添加用户数据
								intent.putExtra("userid", mapUserSubmit.get("userId").toString());
								// Uses the same action and userid extra as the phone view, so one
								// receiver can handle both kinds of registration.
								localBroadcastManager.sendBroadcast(intent);
							} else {
								Utils.getInstance().toast(mActivity,
										mapUserSubmit.get("msg").toString());
							}
						}

					}
				});
	}
	// #############################业务方法 end############################

}

/*
 * Shows a user-name registration form with name, password and confirmation fields, gated by an
 * agreement checkbox. The back button and the phone link send login-type constants to
 * OnLoginTypeListener, so the owner can switch views. Registering checks the network, then the
 * name, then the password, then the confirmation. It posts the encoded password to the user-name
 * registration URL. When the response status is 1, the map is tagged with formRegister, passed to
 * OnLoginSuccessListener, and a local "daldara_register" broadcast carrying the new user id is
 * sent.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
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

public class UserNameRegisterView extends FrameLayout implements View.OnClickListener{
	
	private Activity mActivity;
	private EditText mEdtRegisterUserName;
	private EditText mEdtRegisterUserPassword;
	private EditText mEdtRegisterUserRePassword;
	private CheckBox checkBox;
	private Button btnRegister;
	private Button btnBack;
	private OnLoginSuccessListener mOnLoginSuccessListener;
	private JsonObjectCoder mJsonObjectCoder;
	/**
	 * Fetched on the first registration attempt, before the request is posted, so the callback can
	 * always use it.
	 */
	private LocalBroadcastManager localBroadcastManager;
	private MD5Encode mMd5Encode;
	private OnLoginTypeListener loginTypeListener;
	private ImageView ivBack;
	private TextView tvClause;
	private TextView phoneRegister;

	public UserNameRegisterView(Activity activity, OnLoginTypeListener loginTypeListener, OnLoginSuccessListener mOnLoginSuccessListener) {
		super(activity);
		mActivity = activity;
		this.loginTypeListener = loginTypeListener;
		mJsonObjectCoder = new JsonObjectCoder();
		this.mOnLoginSuccessListener = mOnLoginSuccessListener;
		mMd5Encode = new MD5Encode();
		initViews();
	}

	public void initViews() {
		inflate(mActivity, UtilResources.getLayoutId("br_user_name_register"), this);
		tvClause = (TextView) this.findViewById(UtilResources.getId("tv_clause"));
		tvClause.setOnClickListener(this);
		phoneRegister = (TextView) this.findViewById(UtilResources.getId("phone_register"));
		phoneRegister.setOnClickListener(this);
		btnBack = (Button) this.findViewById(UtilResources.getId("btn_back"));
		btnBack.setOnClickListener(this);
		checkBox = (CheckBox) this.findViewById(UtilResources.getId("checkBox"));
		mEdtRegisterUserName = (EditText) this.findViewById(UtilResources.getId("br_edit_account"));
		mEdtRegisterUserPassword = (EditText) this.findViewById(UtilResources.getId("edit_password"));
		mEdtRegisterUserRePassword = (EditText) this.findViewById(UtilResources.getId("edit_password_re"));
		btnRegister = (Button) this.findViewById(UtilResources.getId("btn_register"));
		btnRegister.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		if(v == btnRegister){
			if(checkBox.isChecked()){
				userNameRegister();
			}else{
				Toast.makeText(mActivity,"请先勾选协议",Toast.LENGTH_SHORT).show();
			}
		}else if(v == btnBack){
			// Back returns to the user-name login view by its type constant.
			loginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_NAME);
		}else if(v == phoneRegister){
			loginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_PHONE);
		}else if(v == tvClause){
			UserClauseDialog userClauseDialog = new UserClauseDialog(mActivity);
			userClauseDialog.show();
		}
	}

	/**
	 * Reads all three fields first. Each check then returns early on false, so no request is sent
	 * unless every check passes.
	 */
	private void userNameRegister(){
		if(localBroadcastManager == null){
			localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
		}
		final String username = mEdtRegisterUserName.getText().toString();
		final String password = mEdtRegisterUserPassword.getText().toString();
		String repassword = mEdtRegisterUserRePassword.getText().toString();
		// The network check comes first, so no format messages appear while offline.
		if(!Utils.getInstance().checkNet(mActivity)){
			return;
		}
		if(!Utils.getInstance().formatUserName(mActivity,username)){
			return;
		}
		if (!Utils.getInstance().formatPhonePassword(mActivity, password)) {
			return;
		}
		// Receives both entries so it can compare the confirmation with the password.
		if(!Utils.getInstance().formatRePassword(mActivity,password,repassword)){
			return;
		}
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("userName", username);
		// Encoded the same way as in the login view and sent under "userTemp".
		rawParams.put("userTemp", mMd5Encode.authEncode(password,"AUTH_KEY_PLACEHOLDER"));
		Utils.getInstance().showProgress(mActivity, "正在注册");
		TwitterRestClient.post(
				SdkUrl.getNewUserUrl(SdkUrl.USER_LOGIN_USER_NAME),
				new NewFetchSdkUrlParams(mActivity).fetchParams(rawParams),
				new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

					@Override
					public void onSuccess(int statusCode,
										  Map<String, String> headers, byte[] responseBody) {
						String result = new String(responseBody);
						Map<String,Object> userInfo = mJsonObjectCoder
								.decode(result, null);
						// Unlike the login view, a non-200 code shows nothing here. Only a 200
						// response sets the check flag.
						if(statusCode == 200){
							SharedPreferenceUtils.setIsCheck(mActivity, "1");

							// "status" must be present and numeric text. A value of 1 means
							// registered; anything else shows the server's "msg".
							if(Integer.parseInt(userInfo.get("status").toString()) == 1){
								// Tags the map with formRegister=true before handing it on.
								// UserLoginView never adds this key.
								userInfo.put("formRegister", true);
								mOnLoginSuccessListener.onLoginSuccess(userInfo, password);
								// Notify local listeners of the new registration
								Intent intent = new Intent("daldara_register");
								// The broadcast is sent after the listener returns and needs
								// "userId" in the response.
								intent.putExtra("userid", userInfo.get("userId").toString());
								localBroadcastManager.sendBroadcast(intent);
							}else{
								Utils.getInstance().toast(mActivity,userInfo.get("msg").toString());
							}
						}
					}
				});
	}

	/**
	 * A separate type from UserLoginView.OnLoginSuccessListener, although both have the same
	 * method signature.
	 */
	public interface OnLoginSuccessListener {
		public void onLoginSuccess(Map<String, Object> userInfo, String password);
	}
}

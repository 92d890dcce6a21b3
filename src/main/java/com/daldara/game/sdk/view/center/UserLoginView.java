/*
 * Shows an account-and-password login form inside a FrameLayout and sends the login request. Saved
 * login histories are read on a background thread, and HistoriesHandler fills the form from the
 * first entry. SelectHandler fills the form from an entry picked in the history dropdown. Taps on
 * the register links report a login-type constant to OnLoginTypeListener, so the owner can switch
 * views. A successful login passes the decoded JSON response and the typed password to
 * OnLoginSuccessListener.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.SharedPreferenceUtils;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SelectHistoriesUserDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLoginView extends FrameLayout implements View.OnClickListener {
	
	private Activity mActivity; 
	private TextView mBrGamePlatform;
	private TextView mUserNameRegister;
	private RelativeLayout register;
	private EditText mEdtLoginUserName;
	private EditText mEdtLoginUserPassword;
	private Button mEnterGame;
	private TextView tvClause;
	private RelativeLayout mOneKeyRegister;
	private TextView mPhoneNumberRegister;
	private ImageView mAccountListArrow;
	/**
	 * Receives the "histories loaded" message. Because it is created in initViews, its messages
	 * run on the thread that built the view.
	 */
	private Handler mHandler;
	/**
	 * Handed to SelectHistoriesUserDialog, which sends the chosen account and password back
	 * through it in a Bundle.
	 */
	private Handler mSelectHandler;
	private TextView mTvForgetPassword;
	private OnLoginSuccessListener mOnLoginSuccessListener;
	private OnLoginTypeListener mOnLoginTypeListener;
	private View lineView;
	private CheckBox checkBox;
	private TextView mKFTips;
	private JsonObjectCoder mJsonObjectCoder;
	private MD5Encode mMd5Encode;
	/**
	 * Written by HistoriesRunnable on a worker thread and read on the handler's thread once
	 * message 1 arrives. It stays null if loading fails.
	 */
	private List<LoginHistory> mLoginHistories;
	
	public UserLoginView(Activity activity, OnLoginTypeListener switchViewListener,
			OnLoginSuccessListener loginSuccessListener) {
		super(activity);
		mActivity = activity;
		mOnLoginTypeListener = switchViewListener;
		mOnLoginSuccessListener = loginSuccessListener;
		
		mMd5Encode = new MD5Encode();
		mJsonObjectCoder = new JsonObjectCoder();
		initViews();
	}
	
	private void initViews() {
		inflate(mActivity, UtilResources.getLayoutId("br_user_login"), this);
		mBrGamePlatform = (TextView) this.findViewById(UtilResources.getId("br_GamePlatform"));
		// The header text comes from InitDataContainer rather than from the layout.
		mBrGamePlatform.setText(InitDataContainer.getInstance().getSdkTitle());
		mTvForgetPassword = (TextView) this.findViewById(UtilResources
				.getId("tv_forgetPassword"));
		mTvForgetPassword.setOnClickListener(this);
		tvClause = (TextView) this.findViewById(UtilResources
				.getId("tv_clause"));
		tvClause.setOnClickListener(this);
		
		mOneKeyRegister = (RelativeLayout) this.findViewById(UtilResources.getId("br_oneKeyRegister"));
		mPhoneNumberRegister = (TextView) this.findViewById(UtilResources.getId("br_phoneNumberRegister"));
		mUserNameRegister = (TextView) this.findViewById(UtilResources.getId("br_user_name_register"));
		mKFTips = (TextView) this.findViewById(UtilResources.getId("br_kf_tips"));
		String loginFbTips = InitDataContainer.getInstance().getLoginFbTips();
		// Keeps the layout's default tip text when no tip was configured.
		if (!TextUtils.isEmpty(loginFbTips)) {
			mKFTips.setText(loginFbTips);
		}
		checkBox = (CheckBox) this.findViewById(UtilResources.getId("checkBox"));
		mEdtLoginUserName = (EditText) this.findViewById(UtilResources.getId("br_edit_account"));
		mEdtLoginUserPassword = (EditText) this.findViewById(UtilResources.getId("edit_password"));
		mEnterGame = (Button) this.findViewById(UtilResources.getId("br_btn_enterGame"));
		mAccountListArrow = (ImageView) this.findViewById(UtilResources.getId("br_accountListArrow"));
		lineView = this.findViewById(UtilResources.getId("br_line_split"));
		register = (RelativeLayout) this.findViewById(UtilResources.getId("register"));
		register.setOnClickListener(this);
		mEnterGame.setOnClickListener(this);
		mOneKeyRegister.setOnClickListener(this);
		mPhoneNumberRegister.setOnClickListener(this);
		mUserNameRegister.setOnClickListener(this);
		mAccountListArrow.setOnClickListener(this);
		// Both handlers must exist before the worker thread starts, because HistoriesRunnable
		// calls mHandler as soon as loading ends.
		mHandler = new HistoriesHandler();
		mSelectHandler = new SelectHandler();
		// Load saved login histories off the UI thread
		new Thread(new HistoriesRunnable()).start();
	}

	private class HistoriesHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// The only "what" value HistoriesRunnable sends is 1.
			if (msg.what == 1) {
				mEnterGame.setOnClickListener(UserLoginView.this);
				mAccountListArrow.setOnClickListener(UserLoginView.this);
				// Only the first history entry is used to prefill the form; an empty or null list
				// leaves the fields blank.
				if (mLoginHistories != null
						&& mLoginHistories.size() > 0) {
					mEdtLoginUserName.setText(mLoginHistories.get(0)
							.getAccount());
					MD5Decode decode = new MD5Decode();
					// The stored password is decoded with the device id as the key before it is
					// shown.
					mEdtLoginUserPassword.setText(decode.authcodeDecode(
							mLoginHistories.get(0).getPassword(),
							Utils.getInstance().getDeviceId(mActivity)));
				}
			}
		}
	}

	private class HistoriesRunnable implements Runnable {
		@Override
		public void run() {
			try {
				LoginHistoryService histService = new LoginHistoryService(
						mActivity);
				mLoginHistories = histService.getAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = mHandler.obtainMessage();
			message.what = 1;
			mHandler.sendMessage(message);
		}
	}

	private class SelectHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// Reads the "account" and "password" keys that the dialog puts in the Bundle.
			Bundle data = msg.getData();
			mEdtLoginUserName.setText(data.getString("account"));
			mEdtLoginUserPassword.setText(data.getString("password"));
		}
	};

	@Override
	public void onClick(View view) {
		if (view == mEnterGame) {
			// Logging in requires the agreement checkbox; otherwise only a short toast is shown.
			if(checkBox.isChecked()){
				doLoginUser();
			}else{
				Toast.makeText(mActivity, "请勾选协议", Toast.LENGTH_SHORT).show();
			}
		}else if(view == mOneKeyRegister){
			mOnLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_ONE_KEY);
		}else if(view == mPhoneNumberRegister){
			mOnLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_PHONE);
		}else if(view == register){
			mOnLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_PHONE);
		}else if(view == mUserNameRegister){
			mOnLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_REGISTER);
		}else if (view == mAccountListArrow) {
			SelectHistoriesUserDialog dialog = new SelectHistoriesUserDialog(mActivity,
					mSelectHandler, mLoginHistories);
			// Makes room for four 40dp rows. For example, if 40dp converts to 80px, the popup is
			// 320px tall.
			int height = UtilDPI.dip2px(mActivity, 40) * 4;
			// The popup is as wide as the split line and hangs below it. The line's measured width
			// is zero until it has been laid out.
			dialog.setWidth(lineView.getMeasuredWidth());
			dialog.setHeight(height);
			dialog.showAsDropDown(lineView);
		}else if(view == mTvForgetPassword){
			Intent intent = new Intent(mActivity, SDKActivity.class);
			intent.putExtra(SDKActivity.KEY_POSITION, SDKActivity.WEB);
			intent.putExtra(SDKActivity.KEY_WEB_URL,InitDataContainer.getInstance().getForgotPwdUrl());
			mActivity.startActivity(intent);
		}else if(view == tvClause){
			UserClauseDialog userClauseDialog = new UserClauseDialog(mActivity);
			userClauseDialog.show();
		}
	}

	/**
	 * Validates the typed fields, then posts the login. The anonymous handler reports the result.
	 */
	private void doLoginUser() {
		final String userName = mEdtLoginUserName.getText()
				.toString();

		final String password = mEdtLoginUserPassword.getText()
				.toString();
		// Each format check returns false to stop the login before any request is sent.
		if (!Utils.getInstance().formatUser(mActivity, userName)) {
			return;
		}
		if (!Utils.getInstance().formatPass(mActivity, password)) {
			return;
		}
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("userName", userName);
		// The password goes out only as the authEncode result under "userTemp", never in plain
		// text under its own key.
		rawParams.put("userTemp", mMd5Encode.authEncode(password,"AUTH_KEY_PLACEHOLDER"));
		Utils.getInstance().showProgress(mActivity, "正在登录");
		// The final request parameters are built by NewFetchSdkUrlParams from rawParams. The
		// progress shown above is tied to SdkAsyncHttpProgressBarResponseHandler.
		TwitterRestClient.post(
				SdkUrl.getNewUserUrl(SdkUrl.USER_LOGIN),
				new NewFetchSdkUrlParams(mActivity).fetchParams(rawParams),
				new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

					@Override
					public void onSuccess(int statusCode,
							Map<String, String> headers, byte[] responseBody) {
						String result = new String(responseBody);
						Map<String, Object> userInfo = mJsonObjectCoder
								.decode(result, null);
						// HTTP 200 alone does not mean a successful login. The JSON "status"
						// decides that, and any other HTTP code shows a retry toast.
						if (statusCode == 200) {
							// The check flag is stored on every 200 response, whether the login
							// succeeded or not.
							SharedPreferenceUtils.setIsCheck(mActivity, "1");
							// "status" is read as text and parsed as an int. A value of 1 is
							// success; any other value shows the server's "msg".
							if(Integer.parseInt(userInfo.get("status").toString()) == 1){
								// The listener gets the plain password the user typed, not the
								// encoded one.
								mOnLoginSuccessListener.onLoginSuccess(userInfo,
										password);
							}else{
								Utils.getInstance().toast(mActivity,userInfo.get("msg").toString());
							}
						}else{
							Utils.getInstance().toast(mActivity, "登录失败，请重试");
						}
					}
				});
	}

	/**
	 * Implemented by the owner of this view; it receives the decoded response map and the typed
	 * password.
	 */
	public interface OnLoginSuccessListener {
		public void onLoginSuccess(Map<String, Object> userInfo, String password);
	}
}

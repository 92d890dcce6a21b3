/*
 * Builds the account-and-password login screen, fills it in from saved login history and posts the
 * credentials to the login endpoint. On construction it inflates the layout and starts a worker
 * thread that reads all saved histories. That thread hands off to HistoriesHandler, which enables
 * the name selector and fills the fields from the first saved entry. The selector opens a
 * drop-down dialog over the history list, and SelectHandler writes a chosen entry back into the
 * fields. Submitting checks the fields, sends the encoded password and passes a status-1 reply to
 * the success listener, while the forgot-password link opens a web page inside SDKActivity.
 */
package com.daldara.game.sdk.view.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SelectHistoriesUserDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLoginView extends FrameLayout implements View.OnClickListener {

	// #############################内部类 start############################
	private class HistoriesHandler extends Handler {
		/**
		 * Built in initViews with no looper argument, so it runs on the thread that created the
		 * view; message 1 arrives once the history load ends, whether it worked or not.
		 */
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Submit was already wired in initViews; the name selector only becomes
					// clickable here, so it cannot open before the load has finished or failed.
					mBtnLoginUserSubmit.setOnClickListener(UserLoginView.this);
					mLaySelectName.setOnClickListener(UserLoginView.this);

					// A failed or empty load leaves both fields as they are.
					if (mLoginHistories != null && mLoginHistories.size() > 0) {
						mEdtLoginUserName.setText(mLoginHistories.get(0).getAccount());
						// The first saved password is decoded with the device id as key before it
						// is shown in the field.
						mEdtLoginUserPassword.setText(new MD5Decode().authcodeDecode(mLoginHistories.get(0).getPassword(), Utils.getInstance().getDeviceId(mActivity)));
					}

					break;
				default:
					break;
			}

		}
	}

	private class HistoriesRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Runs off the main thread; if reading throws, the exception is only printed and
				// mLoginHistories stays null.
				mLoginHistories = new LoginHistoryService(mActivity).getAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The message is sent even after a failure, so the UI step always runs.
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}

	private class SelectHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			// Fills both fields from the bundle's account and password strings; the password is
			// shown as received, with no decoding step here.
			Bundle bundle = msg.getData();
			mEdtLoginUserName.setText(bundle.getString("account"));
			mEdtLoginUserPassword.setText(bundle.getString("password"));
		}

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
	 * MD5加密工具类
	 */
	private MD5Encode mMd5Encode;

	/**
	 * Json解析辅助类
	 */
	private JsonObjectCoder mJsonObjectCoder;

	/**
	 * 登录成功监听器
	 */
	private OnLoginSuccessListener mOnLoginSuccessListener;

	/**
	 * 登录历史加载完成处理器
	 */
	private Handler mHandler;

	private Handler mSelectHandler;

	/**
	 * Written by the worker thread and read on the handler's thread; the handler message marks the
	 * point after which reads see the loaded list.
	 */
	private List<LoginHistory> mLoginHistories;

	/**
	 * 登录成功监听器
	 */
	public interface OnLoginSuccessListener {
		/**
		 * Receives the decoded reply and the password as typed into the field.
		 */
		public void onLoginSuccess(Map<String, Object> userInfo, String cryptPassword);
	}

	private EditText mEdtLoginUserName;

	private EditText mEdtLoginUserPassword;

	private Button mBtnLoginUserSubmit;

	private LinearLayout mLaySelectName;

	private LinearLayout mLayForgetPass;

	/**
	 * Its measured width sets the width of the history drop-down, which is anchored below it.
	 */
	private LinearLayout llContent;

	// #############################变量 end############################

	// #############################构造 start############################

	/**
	 * 构造
	 */
	public UserLoginView(Activity mActivity,
			OnLoginSuccessListener mOnLoginSuccessListener) {
		super(mActivity);
		this.mActivity = mActivity;
		mJsonObjectCoder = new JsonObjectCoder();
		this.mOnLoginSuccessListener = mOnLoginSuccessListener;
		mMd5Encode = new MD5Encode();
		initViews();
	}

	// #############################构造 end############################

	// #############################内部方法 start############################
	private void initViews() {

		inflate(mActivity, UtilResources.getLayoutId("ll_login_user_view"), this);
		mEdtLoginUserName = (EditText) findViewById(UtilResources.getId("edt_loginUserUsername"));
		mEdtLoginUserPassword = (EditText) findViewById(UtilResources.getId("edt_loginUserPassword"));
		mBtnLoginUserSubmit = (Button) findViewById(UtilResources.getId("btn_loginUserSubmit"));
		mBtnLoginUserSubmit.setOnClickListener(this);

		TextView tvLoginFbTips = (TextView) findViewById(UtilResources.getId("tv_keFuQQ"));
		TextView tvVersionName = (TextView) findViewById(UtilResources.getId("tv_loginVersionName"));

		llContent = (LinearLayout) findViewById(UtilResources.getId("ll_account"));

		String loginFbTips = InitDataContainer.getInstance().getLoginFbTips();
		// A null or empty tip keeps whatever text the layout defines.
		if(!TextUtils.isEmpty(loginFbTips)){
			tvLoginFbTips.setText(loginFbTips);
		}
		tvVersionName.setText("v8.1.3");
		
		
		mLaySelectName = (LinearLayout) findViewById(UtilResources.getId("ll_selectName"));
		mLayForgetPass = (LinearLayout) findViewById(UtilResources.getId("ll_forgetPassword"));
		mLayForgetPass.setOnClickListener(this);

		// Both handlers must exist before the worker starts, because the worker posts to mHandler
		// as soon as loading ends.
		mHandler = new HistoriesHandler();
		mSelectHandler = new SelectHandler();

		// Starts one loader thread per view instance; nothing waits for it to finish.
		new Thread(new HistoriesRunnable()).start();
	}
	// #############################内部方法 end############################

	// #############################View点击事件 start############################
	@Override
	public void onClick(View v) {
		if (v == mBtnLoginUserSubmit) {
			doLoginUser();
		}else if (v == mLaySelectName) {
			SelectHistoriesUserDialog selectDialog = new SelectHistoriesUserDialog(
					mActivity, mSelectHandler, mLoginHistories);
			// The height is fixed at four times the pixel size of 40dp, whatever the number of
			// saved histories.
			int maxHeight = UtilDPI.dip2px(mActivity, 40f) * 4;
			selectDialog.setWidth(llContent.getMeasuredWidth());
			selectDialog.setHeight(maxHeight);
			selectDialog.showAsDropDown(llContent);
		} else if (v == mLayForgetPass) {
			// Opens the forgot-password page by telling SDKActivity to show its web position with
			// the URL taken from init data.
			Intent intent = new Intent(mActivity, SDKActivity.class);
			intent.putExtra(SDKActivity.KEY_POSITION, SDKActivity.WEB);
			intent.putExtra(SDKActivity.KEY_WEB_URL, InitDataContainer.getInstance().getForgotPwdUrl());
			mActivity.startActivity(intent);
		}
	}
	// #############################View点击事件 end############################

	// #############################业务方法 start############################
	/**
	 * 登陆游戏
	 */
	private void doLoginUser() {
		// Both values are read once and captured, so the callback reports what was submitted even
		// if the fields change during the request.
		final String userName = mEdtLoginUserName.getText().toString();
		final String password = mEdtLoginUserPassword.getText().toString();

		// ----------------------------------------------------数据校验-------
		if (!Utils.getInstance().formatUser(mActivity, userName)) {
			return;
		}

		if (!Utils.getInstance().formatPass(mActivity, password)) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", userName);
		// Only the encoded password is posted as userTemp; the typed one stays local for the
		// listener.
		params.put("userTemp",
				mMd5Encode.authEncode(password, AUTH_KEY));
		Utils.getInstance().showProgress(mActivity, "正在登录");
		TwitterRestClient.post(SdkUrl.getNewUserUrl(SdkUrl.USER_LOGIN),
				new NewFetchSdkUrlParams(mActivity).fetchParams(params),
				new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

					@Override
					public void onSuccess(int statusCode,
										  Map<String, String> headers, byte[] responseBody) {
						String infoLogin = new String(responseBody);
						Map<String, Object> mapLogin = mJsonObjectCoder.decode(
								infoLogin, null);
						// Unlike the phone and register views, a non-200 reply here still shows a
						// generic login-failed toast.
						if (statusCode == 200) {
							// Status 1 hands the whole map to the listener; any other value shows
							// the server's msg.
							if (Integer.parseInt(mapLogin.get("status")
									.toString()) == 1) {
								mOnLoginSuccessListener.onLoginSuccess(
										mapLogin, password);
							} else {
								Utils.getInstance().toast(mActivity,
										mapLogin.get("msg").toString());
							}
						} else {
							Utils.getInstance().toast(mActivity,
									"登录失败，请重试");
						}
					}
				});
	}

}

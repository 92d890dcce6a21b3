/*
 * Shows the SDK login dialog and moves the player through login subviews that take turns in one
 * frame, then completes the login. The constructor picks either an auto-login screen or the
 * username form, and user choices come back through onLoginClickListener, which swaps the
 * subviews. Each success path (auto login, phone-account login, one-key registration or a
 * subview's own login) calls loginSuccess. From there LoginComplete runs, and bind-phone and
 * identity prompts may follow before doLoginEnd reports success and cancels the dialog.
 * isLoginDialogAutoCancel, set before completion, lets the dismiss listener tell a finished login
 * from a user cancel, and every dismissal finishes the host activity.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.task.liulian.LoginComplete;
import com.daldara.game.sdk.task.liulian.LoginData;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SdkDialog;

import java.util.HashMap;
import java.util.Map;

public class LoginHomeDialog extends SdkDialog implements OnLoginTypeListener {

	/**
	 * Type codes handled by onLoginClickListener, which subviews and this class pass in; a value
	 * outside 1 to 4 matches no case and changes nothing.
	 */
	public static final int LOGIN_TYPE_ONE_KEY = 1; // 一键注册或登陆
	public static final int LOGIN_TYPE_PHONE = 2; // 手机登录
	public static final int LOGIN_TYPE_USER_NAME = 3; // 用户名登录
	public static final int LOGIN_TYPE_USER_REGISTER = 4; // 用户名注册

	private UserLoginView mLoginUserView; // 用户名登录界面
	private PhoneLoginView mPhoneLoginView; // 手机登录界面
	private UserNameRegisterView mUserNameRegisterView; // 用户名注册

	private Activity mActivity;
	private boolean isNotAutoLogin; // 为true时不展示自动登录
	/**
	 * mAccount is the caller's account or, failing that, the saved cookie account; a non-empty
	 * value forces the auto-login screen.
	 */
	private String mAccount, mUserId;

	private JsonObjectCoder mJsonObjectCoder;
	private MD5Encode mMd5Encode;
	/**
	 * When true, auto login calls loginByPhone with mAccount and mUserId instead of decoding a
	 * saved password.
	 */
	private boolean thirdAccountLogin;
	/**
	 * Set in loginSuccess before the dialog is cancelled, so the dismiss listener does not report
	 * code 212 after a real login.
	 */
	private boolean isLoginDialogAutoCancel = false;
	private LocalBroadcastManager localBroadcastManager;
	private View mMainRootView;
	private FrameLayout mFrameLayoutSubView;

	public LoginHomeDialog(Activity activity, boolean isNotAutoLogin, String account, String userId) {
		super(activity, UtilResources.getStyleId("ll_dialog_login"));

		this.mActivity = activity;
		this.mAccount = account;

		// 已登录且未保存密码、未传入帐号时，使用已保存的帐号
		if (UserCookies.getInstance(mActivity).isLogin()) {
			if (TextUtils.isEmpty(UserCookies.getInstance(mActivity).getPwd()) && TextUtils.isEmpty(account)) {
				mAccount = UserCookies.getInstance(mActivity).getAccount();
			}
		}

		this.mUserId = userId;
		// This runs after the cookie fallback, so a saved account with no saved password also
		// counts as a phone-account login and later goes through loginByPhone.
		this.thirdAccountLogin = !TextUtils.isEmpty(mAccount);
		mJsonObjectCoder = new JsonObjectCoder();
		mMd5Encode = new MD5Encode();
		this.isNotAutoLogin = isNotAutoLogin;
		initViews();
	}

	private void initViews() {
		mMainRootView = View.inflate(mActivity, UtilResources.getLayoutId("br_login_home_view"), null);
		setContentView(mMainRootView);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The width comes from screen height: a 1080 px tall screen gives 1080 × 0.46 = 496.8,
		// cast down to 496 px.
		params.width = (int) (UtilDPI.getScreenHeight(mActivity) * 0.46f);
		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(false);
		mFrameLayoutSubView = (FrameLayout) findViewById(UtilResources.getId("br_subView"));
		// Built up front because the fallback branch below shows it at once, and
		// LOGIN_TYPE_USER_NAME reuses it later.
		mLoginUserView = new UserLoginView(mActivity, this, new UserLoginView.OnLoginSuccessListener() {
			@Override
			public void onLoginSuccess(Map<String, Object> map, String password) {
				loginSuccess(map, password);
			}
		});

		// 已登录或有帐号时展示自动登录界面
		if ((!isNotAutoLogin && UserCookies.getInstance(mActivity).isLogin()) || !TextUtils.isEmpty(mAccount)) {
			// A caller-supplied account shows this screen even when isNotAutoLogin is true;
			// confirming logs in, while switching account opens the username form.
			AutoLoginView autoLoginView = new AutoLoginView(mActivity, mAccount, new AutoLoginView.OnAutoLoginListener() {
				@Override
				public void onAutoLoginListener() {
					if (thirdAccountLogin) {
						loginByPhone(mAccount, mUserId);
					} else {
						String account = UserCookies.getInstance(mActivity).getAccount();
						// The saved password is decoded with the device id as the key, then passed
						// as plain text to autoLoginUser.
						String password = new MD5Decode().authcodeDecode(UserCookies.getInstance(mActivity).getPwd(), Utils.getInstance().getDeviceId(mActivity));
						autoLoginUser(account, password);
					}
				}
			}, new AutoLoginView.OnSwitchAccountListener() {
				@Override
				public void onSwitchAccountListener() {
					onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_NAME);
				}
			});
			mFrameLayoutSubView.removeAllViews();
			mFrameLayoutSubView.addView(autoLoginView);
		} else {
			mFrameLayoutSubView.addView(mLoginUserView);
		}
		// Runs both for cancel() after a finished login and for a user dismissal; only the flag
		// tells them apart, and the activity is finished in both cases.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (!isLoginDialogAutoCancel)
					SdkManager.defaultSDK().getOnLoginListener().callBack(212, "取消登录");
				mActivity.finish();
			}
		});

		// The back key is consumed on key down, so the back button cannot close the dialog.
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onLoginClickListener(int type) {
		// When init data sets getSimulatorRegister to "1", one-key, phone and registration are
		// refused on an emulator with a toast; username login is not checked.
		switch (type) {
		case LOGIN_TYPE_ONE_KEY:
			if ("1".equals(InitDataContainer.getInstance().getSimulatorRegister()) && Utils.getInstance().isRunningInEmulator(mActivity)) {
				Utils.getInstance().toast(mActivity, "请在手机上登录");
				return;
			}
			oneKeyRegister();
			break;
		case LOGIN_TYPE_PHONE:
			if ("1".equals(InitDataContainer.getInstance().getSimulatorRegister()) && Utils.getInstance().isRunningInEmulator(mActivity)) {
				Utils.getInstance().toast(mActivity, "请在手机上登录");
				return;
			}

			// Subviews are created on first use and reused after that; removeAllViews keeps
			// exactly one subview in the frame.
			if (mPhoneLoginView == null) {
				mPhoneLoginView = new PhoneLoginView(mActivity, this, new PhoneLoginView.OnLoginSuccessListener() {
					@Override
					public void onLoginSuccess(Map<String, Object> map, String password) {
						loginSuccess(map, password);
					}
				});
			}
			mFrameLayoutSubView.removeAllViews();
			mFrameLayoutSubView.addView(mPhoneLoginView);
			break;
		case LOGIN_TYPE_USER_NAME:
			if (mLoginUserView == null) {
				mLoginUserView = new UserLoginView(mActivity, this, new UserLoginView.OnLoginSuccessListener() {
					@Override
					public void onLoginSuccess(Map<String, Object> map, String password) {
						loginSuccess(map, password);
					}
				});
			}
			mFrameLayoutSubView.removeAllViews();
			mFrameLayoutSubView.addView(mLoginUserView);
			break;
		case LOGIN_TYPE_USER_REGISTER:
			if ("1".equals(InitDataContainer.getInstance().getSimulatorRegister()) && Utils.getInstance().isRunningInEmulator(mActivity)) {
				Utils.getInstance().toast(mActivity, "请在手机上登录");
				return;
			}
			if (mUserNameRegisterView == null) {
				mUserNameRegisterView = new UserNameRegisterView(mActivity, this, new UserNameRegisterView.OnLoginSuccessListener() {
					@Override
					public void onLoginSuccess(Map<String, Object> map, String password) {
						loginSuccess(map, password);
					}
				});
			}
			mFrameLayoutSubView.removeAllViews();
			mFrameLayoutSubView.addView(mUserNameRegisterView);
			break;
		}
	}

	/**
	 * 记住密码自动登录
	 */
	private void autoLoginUser(String account, String password) {
		// The plain password is encoded again with a fixed key and sent as userTemp. Status 1
		// leads to loginSuccess. Any other status, a non-200 code or a network failure shows a
		// toast and falls back to the username form. onFinish hides the progress dialog in each
		// case.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userTemp", mMd5Encode.authEncode(password, "PASSWORD_KEY_PLACEHOLDER"));
		params.put("userName", account);
		Utils.getInstance().showProgress(mActivity, "登录中，请稍等...");
		TwitterRestClient.post(SdkUrl.getNewUserUrl(SdkUrl.USER_LOGIN), new NewFetchSdkUrlParams(mActivity).fetchParams(params),
				new SdkAsyncHttpStandardResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Map<String, String> map, byte[] responseBody) {
						String response = new String(responseBody);
						Map<String, Object> result = mJsonObjectCoder.decode(response, null);
						if (statusCode == 200) {
							int status = Integer.parseInt(result.get("status").toString());
							if (status == 1) {
								loginSuccess(result, password);
							} else {
								Utils.getInstance().toast(mActivity, result.get("msg").toString());
								onLoginClickListener(LOGIN_TYPE_USER_NAME);
							}
						} else {
							Utils.getInstance().toast(mActivity, "登录失败，请重试");
							onLoginClickListener(LOGIN_TYPE_USER_NAME);
						}
					}

					@Override
					public void onFailure(int statusCode, Map<String, String> map, byte[] responseBody, Throwable error) {
						Utils.getInstance().toast(mActivity, "登录失败，请重试");
						onLoginClickListener(LOGIN_TYPE_USER_NAME);
					}

					@Override
					public void onFinish() {
						Utils.getInstance().dismissProgress();
					}
				});
	}

	/**
	 * Logs in with the phone and id given to the constructor. On success it passes a null
	 * password, so loginSuccess takes the account from mAccount rather than from the response.
	 */
	private void loginByPhone(String phone, String pggId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("pggId", pggId);
		Utils.getInstance().showProgress(mActivity, "登录中，请稍等...");
		TwitterRestClient.post(SdkUrl.getNewUserUrl(SdkUrl.THIRD_PHONE_USER_LOGIN), new NewFetchSdkUrlParams(mActivity).fetchParams(params),
				new SdkAsyncHttpStandardResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Map<String, String> map, byte[] responseBody) {
						String response = new String(responseBody);
						Map<String, Object> result = mJsonObjectCoder.decode(response, null);
						if (statusCode == 200) {
							int status = Integer.parseInt(result.get("status").toString());
							if (status == 1) {
								loginSuccess(result, null);
							} else {
								Utils.getInstance().toast(mActivity, result.get("msg").toString());
								// A refused phone login does not retry; it drops the player to the
								// username form.
								onLoginClickListener(LOGIN_TYPE_USER_NAME);
							}
						} else {
							Utils.getInstance().toast(mActivity, "登录失败，请重试");
							onLoginClickListener(LOGIN_TYPE_USER_NAME);
						}
					}

					@Override
					public void onFailure(int statusCode, Map<String, String> map, byte[] responseBody, Throwable error) {
						Utils.getInstance().toast(mActivity, "登录失败，请重试");
						onLoginClickListener(LOGIN_TYPE_USER_NAME);
					}

					@Override
					public void onFinish() {
						Utils.getInstance().dismissProgress();
					}
				});
	}

	private void oneKeyRegister() {
		// The broadcast manager is created once, on the first one-key registration, and reused on
		// later calls.
		if (localBroadcastManager == null) {
			localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
		}
		Utils.getInstance().showProgress(mActivity, "登录中，请稍等...");
		// No user fields are sent; fetchParams receives null, so only the common request
		// parameters go out.
		TwitterRestClient.post(SdkUrl.getNewUserUrl(SdkUrl.USER_REGISTER_AUTO), new NewFetchSdkUrlParams(mActivity).fetchParams(null),
				new SdkAsyncHttpStandardResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Map<String, String> map, byte[] responseBody) {
						String response = new String(responseBody);
						Map<String, Object> result = mJsonObjectCoder.decode(response, null);
						// The one-key path checks that result is non-null before reading status,
						// and a missing body ends in the "(1)" toast.
						if (statusCode == 200 && result != null) {
							int status = Integer.parseInt(result.get("status").toString());
							if (status == 1) {
								int isRegister = Integer.parseInt(result.get("isRegister").toString());
								// The password is recovered from gameToken with the same fixed key
								// autoLoginUser uses for encoding, so it can be shown in the
								// bind-phone tips.
								String password = new MD5Decode().authcodeDecode(result.get("gameToken").toString(), "PASSWORD_KEY_PLACEHOLDER");
								// This marker makes loginSuccess show the bind-phone tips before
								// finishing.
								result.put("formRegister", true); // 标记来自一键注册
								loginSuccess(result, password);
								// loginSuccess is started before the broadcast; the
								// "daldara_register" intent carrying userId is sent only when the
								// server reports isRegister as 1, meaning a new account.
								if (isRegister == 1) {
									Intent intent = new Intent("daldara_register");
									intent.putExtra("userid", result.get("userId").toString());
									localBroadcastManager.sendBroadcast(intent);
								}
							} else {
								Utils.getInstance().toast(mActivity, result.get("msg").toString());
							}
						} else {
							Utils.getInstance().toast(mActivity, "登录失败，请重试(1)...");
						}
					}

					@Override
					public void onFailure(int statusCode, Map<String, String> map, byte[] responseBody, Throwable error) {
						Utils.getInstance().toast(mActivity, "登录失败，请重试(2)...");
					}

					@Override
					public void onFinish() {
						Utils.getInstance().dismissProgress();
					}
				});
	}

	/**
	 * Stores the login data in LoginDataContainer before reporting code 210, so the callback can
	 * read it. cancel() then fires the dismiss listener, which finishes the activity without a
	 * cancel report, because loginSuccess has already set the flag.
	 */
	private void doLoginEnd(Map<String, Object> dataMap, String msg) {
		LoginDataContainer.getInstance().initData(dataMap);
		if (isNotAutoLogin) {
			Log.i(SdkManager.DaldaRaSdkTag, "daldaRa change account success");
		} else {
			Log.i(SdkManager.DaldaRaSdkTag, "daldaRa login success");
		}
		SdkManager.defaultSDK().getOnLoginListener().callBack(210, msg);
		cancel();
	}

	/**
	 * Shows BindIdentifyView only when the response carries a non-null identifyDialogTips map.
	 * Otherwise the login ends at once. Any click type reported by that view also ends the login.
	 */
	private void checkBindIdentify(Map<String, Object> dataMap, String msg) {
		String account = dataMap.get("account").toString();
		if (!dataMap.containsKey("identifyDialogTips") || dataMap.get("identifyDialogTips") == null) {
			doLoginEnd(dataMap, msg);
		} else {
			Map<String, Object> identifyDialogTips = (Map<String, Object>) dataMap.get("identifyDialogTips");
			String url = identifyDialogTips.get("linkUrl").toString();
			String userToken = dataMap.get("userToken").toString();
			BindIdentifyView bindIdentifyView = new BindIdentifyView(mActivity, userToken, new BindIdentifyView.OnBindIdentifyListener() {
				@Override
				public void bindIdentifyClick(int type) {
					doLoginEnd(dataMap, msg);
				}
			}, account);
			mFrameLayoutSubView.removeAllViews();
			mFrameLayoutSubView.addView(bindIdentifyView);
		}
	}

	/**
	 * Common end point for every login path. It builds LoginData and runs LoginComplete, then goes
	 * through bind-phone tips (registration only) and the identity check before doLoginEnd.
	 */
	private void loginSuccess(final Map<String, Object> dataMap, String password) {
		boolean isBindPhone = false;
		// isBindPhone defaults to false; Boolean.parseBoolean gives true only for the text "true"
		// in any letter case, so "1" stays false.
		if (dataMap.get("isBindPhone") != null) {
			String str = dataMap.get("isBindPhone").toString();
			isBindPhone = Boolean.parseBoolean(str);
		}
		// The account depends on the password: a null or empty one (the phone path) uses mAccount,
		// otherwise the response's account is used.
		final LoginData loginData = new LoginData(dataMap.get("userId").toString(), TextUtils.isEmpty(password) ? mAccount : dataMap.get("account").toString(),
				password, dataMap.get("gameName").toString(), dataMap.get("token").toString(), isBindPhone);
		// Set before onComplete so a dismissal during completion is not reported as a user cancel.
		isLoginDialogAutoCancel = true;
		LoginComplete.getInstance().onComplete(mActivity, loginData, false, new LoginComplete.OnHandleCompleteListener() {
			@Override
			public void onHandleComplete(final String msg) {
				if (dataMap.get("formRegister") != null) {
					RegisterBindPhoneTipsView bindPhoneTipsView = new RegisterBindPhoneTipsView(mActivity, loginData.getAccount(), loginData.getPassword(),
							new RegisterBindPhoneTipsView.OnBindPhoneDialogClickListener() {
								@Override
								public void bindDialogClick(int type) {
									// Cancel goes on to the identity check and bind goes to the
									// phone binding view; any other type leaves the tips view on
									// screen.
									switch (type) {
									case RegisterBindPhoneTipsView.BIND_CANCEL:
										checkBindIdentify(dataMap, msg);
										break;
									case RegisterBindPhoneTipsView.BIND_PHONE:
										showBindPhoneView(dataMap, msg);
										break;
									}
								}
							});
					mFrameLayoutSubView.removeAllViews();
					mFrameLayoutSubView.addView(bindPhoneTipsView);
				} else {
					checkBindIdentify(dataMap, msg);
				}
			}
		});
	}

	/**
	 * Shows the phone binding view; cancel and confirm both go on to checkBindIdentify, and any
	 * other type leaves the view in place.
	 */
	private void showBindPhoneView(final Map<String, Object> dataMap, final String msg) {
		String userToken = dataMap.get("userToken").toString();
		BindPhoneView bindPhoneView = new BindPhoneView(mActivity, userToken, new BindPhoneView.OnBindPhoneListener() {
			@Override
			public void bindPhoneClick(int type) {
				switch (type) {
				case BindPhoneView.BIND_CANCEL:
					checkBindIdentify(dataMap, msg);
					break;
				case BindPhoneView.BIND_CONFIRM:
					checkBindIdentify(dataMap, msg);
					break;
				}
			}
		});
		mFrameLayoutSubView.removeAllViews();
		mFrameLayoutSubView.addView(bindPhoneView);
	}
}

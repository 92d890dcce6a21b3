/*
 * Binds a phone number to the user token in two server steps: first it requests an SMS code, then
 * it submits the phone with that code. The send button stays disabled until the phone field holds
 * exactly 11 characters. After a code is sent, a 60-second CountDownTimer keeps the button
 * disabled and shows the seconds left. Both requests run local Utils checks first and show the
 * server's msg field as a toast when the server rejects them. Only a successful bind reports
 * BIND_CONFIRM to OnBindPhoneListener. The back button reports BIND_CANCEL at once, without
 * sending any request.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneView extends FrameLayout implements View.OnClickListener {

	private String mUserToken;
	private Activity mActivity;
	public final static int BIND_CANCEL = 0x1;
	public final static int BIND_CONFIRM = 0x2;
	private JsonObjectCoder mJsonObjectCoder;

	private Button btnCancel;
	private Button btnConfirm;
	private Button btnSendVerifyCode;
	private EditText editPhone;
	private EditText editVerifyCode;
	private OnBindPhoneListener mBindPhoneListener;

	public interface OnBindPhoneListener {
		public void bindPhoneClick(int which);
	}

	public BindPhoneView(Activity activity, String userToken,
			OnBindPhoneListener listener) {
		super(activity);
		mActivity = activity;
		mBindPhoneListener = listener;
		mUserToken = userToken;
		mJsonObjectCoder = new JsonObjectCoder();
		initViews();
	}

	private void initViews() {
		inflate(mActivity,
				UtilResources.getLayoutId("br_bind_phone"), this);
		editPhone = (EditText) findViewById(UtilResources
				.getId("edit_account"));
		editVerifyCode = (EditText) findViewById(UtilResources
				.getId("edit_verifyCode"));
		btnSendVerifyCode = (Button) findViewById(UtilResources
				.getId("btn_sendVerifyCode"));
		// Starts disabled because an empty field cannot have the 11 characters that
		// phoneTextWatcher requires.
		btnSendVerifyCode.setEnabled(false);
		// phoneTextWatcher and timer are field initializers, which run after super(activity) and
		// before the constructor body, so both are already set here.
		editPhone.addTextChangedListener(phoneTextWatcher);

		btnCancel = (Button) findViewById(UtilResources
				.getId("btn_back"));
		btnConfirm = (Button) findViewById(UtilResources
				.getId("btn_confirm"));

		btnCancel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		btnSendVerifyCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			mBindPhoneListener.bindPhoneClick(BIND_CANCEL);
		} else if (v == btnConfirm) {
			doBindPhone();
		} else if (v == btnSendVerifyCode) {
			getPhoneSms();
		}
	}

	/**
	 * Sends the phone and token only after the network and phone checks pass; a non-200 reply is
	 * dropped here with no toast.
	 */
	private void getPhoneSms() {
		String phone = editPhone.getText().toString();
		if (!Utils.getInstance().checkNet(mActivity)) {
			return;
		}
		if (!Utils.getInstance().formatPhone(mActivity, phone)) {
			return;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("phone", phone);
		param.put("userToken", mUserToken);
		Utils.getInstance().showProgress(mActivity, "正在获取验证码");
		TwitterRestClient.post(
				SdkUrl.getNewUserUrl(SdkUrl.USER_BIND_PHONE_GET_CODE),
				new NewFetchSdkUrlParams(mActivity).fetchParams(param),
				new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
					@Override
					public void onSuccess(int statusCode,
							Map<String, String> headers, byte[] responseBody) {
						Map<?, ?> response = mJsonObjectCoder
								.decode(new String(responseBody), null);
						if (statusCode == 200) {
							int status = Integer.parseInt(response.get("status")
									.toString());
							if (status == 1) {
								// start() delivers its first tick asynchronously, so this
								// setEnabled(false) covers the moment before that tick disables
								// the button.
								timer.start();
								btnSendVerifyCode.setEnabled(false);
							} else {
								String msg = response.get("msg").toString();
								Utils.getInstance().toast(mActivity, msg);
							}
						}
					}
				});
	}

	/**
	 * Runs the same checks as getPhoneSms plus formatPhoneCode on the entered code; nothing is
	 * sent if any check fails.
	 */
	private void doBindPhone() {
		String phone = editPhone.getText().toString();
		String verifyCode = editVerifyCode.getText().toString();
		if (!Utils.getInstance().checkNet(mActivity)) {
			return;
		}
		if (!Utils.getInstance().formatPhone(mActivity, phone)) {
			return;
		}
		if (!Utils.getInstance().formatPhoneCode(mActivity, verifyCode)) {
			return;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("userToken", mUserToken);
		param.put("phone", phone);
		param.put("phoneCode", verifyCode);
		Utils.getInstance().showProgress(mActivity, "绑定中");
		TwitterRestClient.post(
				SdkUrl.getNewUserUrl(SdkUrl.USER_BIND_PHONE_AUTH_CODE),
				new NewFetchSdkUrlParams(mActivity).fetchParams(param),
				new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
					@Override
					public void onSuccess(int statusCode,
							Map<String, String> headers, byte[] responseBody) {
						Map<?, ?> response = mJsonObjectCoder
								.decode(new String(responseBody), null);
						if (statusCode == 200) {
							int status = Integer.parseInt(response.get("status")
									.toString());
							if (status == 1) {
								mBindPhoneListener.bindPhoneClick(BIND_CONFIRM);
							} else {
								String msg = response.get("msg").toString();
								Utils.getInstance().toast(mActivity, msg);
							}
						} else {
							Utils.getInstance().toast(mActivity, "绑定失败，请重试");
						}
					}
				});
	}

	private TextWatcher phoneTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String phone = editPhone.getText().toString();
			// Only the length matters. For example, 10 digits leave the button off, the 11th turns
			// it on, and deleting one turns it off again.
			if (phone.length() == 11) {
				btnSendVerifyCode.setEnabled(true);
			} else {
				btnSendVerifyCode.setEnabled(false);
			}
		}
	};

	private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left; for example, 45500 ms shows "45秒后重试". Disabling on every
			// tick also undoes, within a second, any enable the watcher makes during the
			// countdown.
			btnSendVerifyCode.setText((millisUntilFinished / 1000) + "秒后重试");
			btnSendVerifyCode.setEnabled(false);
		}

		@Override
		public void onFinish() {
			// setText(int) loads the string resource, which restores the original label before the
			// button is enabled again.
			btnSendVerifyCode.setText(UtilResources
					.getStringId("br_send_phone_verify"));
			btnSendVerifyCode.setEnabled(true);
		}
	};
}

/*
 * Collects a real name and ID number, checks both locally with Utils, and posts them with the user
 * token to the identity-binding endpoint. The server reply decides the outcome. A status of 1
 * tells OnBindIdentifyListener BIND_CONFIRM, any other status shows the server's msg, and a
 * non-200 code shows a generic failure toast. The account name passed in is used only to record
 * the daily identity reminder when the server answers with 200.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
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
import com.daldara.game.sdk.util.UtilSharedPreferences;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class BindIdentifyView extends FrameLayout implements View.OnClickListener {

	private String mUserToken;
	private Activity mActivity;
	public final static int BIND_CANCEL = 0x1;
	public final static int BIND_CONFIRM = 0x2;
	private JsonObjectCoder mJsonObjectCoder;

	private Button btnConfirm;
	private EditText editRealName;
	private EditText editCertificationNumber;
	private OnBindIdentifyListener mBindIdentifyListener;

	/**
	 * Passed only to saveDayIdentifyNotify and never sent to the server.
	 */
	private String userAccount;

	public interface OnBindIdentifyListener {
		public void bindIdentifyClick(int which);
	}

	public BindIdentifyView(Activity activity, String userToken,
			OnBindIdentifyListener listener, String userAccount) {
		super(activity);
		mActivity = activity;
		mBindIdentifyListener = listener;
		mUserToken = userToken;
		mJsonObjectCoder = new JsonObjectCoder();
		// 用户账号名，用于记录每日提示
		this.userAccount = userAccount;
		initViews();
	}

	private void initViews() {
		inflate(mActivity,
				UtilResources.getLayoutId("br_bind_identify"),
				this);
		editRealName = (EditText) findViewById(UtilResources.getId("edit_realName"));
		editCertificationNumber = (EditText) findViewById(UtilResources
				.getId("edit_certificationNumber"));
		btnConfirm = (Button) findViewById(UtilResources.getId("btn_confirm"));
		btnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnConfirm) {
			doBindIdentify();
		}
	}

	/**
	 * Returns without a request if either Utils check rejects its field; the ID number is checked
	 * only after the name passes.
	 */
	private void doBindIdentify() {
		String realName = editRealName.getText().toString();
		String identify = editCertificationNumber.getText().toString();
		Utils utils = Utils.getInstance();
		if (!utils.formatRealName(mActivity, realName)) {
			return;
		}
		if (!utils.formatIdentify(mActivity, identify)) {
			return;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("userToken", mUserToken);
		param.put("realName", realName);
		param.put("identify", identify);
		utils.showProgress(mActivity, "认证中");
		TwitterRestClient.post(
				SdkUrl.getNewUserUrl(SdkUrl.USER_BIND_IDENTIFY),
				new NewFetchSdkUrlParams(mActivity).fetchParams(param),
				new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
					@Override
					public void onSuccess(int statusCode,
							Map<String, String> headers, byte[] responseBody) {
						// The body is decoded before the status code is checked, so it is parsed
						// even on a non-200 reply.
						Map<?, ?> response = mJsonObjectCoder
								.decode(new String(responseBody), null);
						if (statusCode == 200) {
							// Written for every 200 reply before the status field is read, so a
							// rejected binding still records the day's reminder.
							UtilSharedPreferences.getInstance(mActivity)
									.saveDayIdentifyNotify(userAccount);
							int status = Integer.parseInt(response.get("status")
									.toString());
							// Only status 1 counts as success; any other value shows the server's
							// msg and leaves the view open.
							if (status == 1) {
								mBindIdentifyListener.bindIdentifyClick(BIND_CONFIRM);
							} else {
								String msg = response.get("msg").toString();
								Utils.getInstance().toast(mActivity, msg);
							}
						} else {
							Utils.getInstance().toast(mActivity, "认证失败，请重试");
						}
					}
				});
	}

}

/*
 * Shows which account is being signed in automatically and counts three seconds down on a button,
 * then fires OnAutoLoginListener unless the user acts first. The constructor stores the name and
 * both listeners, and initViews inflates the layout, picks the name to show and starts the timer
 * at once. Pressing the button triggers the same auto-login callback early, while the
 * switch-account text fires OnSwitchAccountListener instead. Each click path cancels the timer
 * first, so the timer cannot fire its callback after a click.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.util.UserCookies;

import java.util.Locale;

/**
 * 自动登录视图
 */
public class AutoLoginView extends FrameLayout implements
		View.OnClickListener {

	private Button mBtnJoinGame;
	private Activity mActivity;

	private boolean thirdLogin;
	private String thirdUserName;

	private CountDownTimer mCountDownTimer;
	private TextView mTvSwitchLoginAccount;
	private OnSwitchAccountListener mOnSwitchAccountListener;

	private OnAutoLoginListener mOnAutoLoginListener;

	/**
	 * 切换用户监听
	 */
	public interface OnSwitchAccountListener {

		public void onSwitchAccountListener();
	}

	/**
	 * 自动登陆监听
	 */
	public interface OnAutoLoginListener {

		public void onAutoLoginListener();
	}

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            Activity容器
	 * @param thirdUserName
	 *            登录账号
	 * @param mOnAutoLoginListener
	 *            自动登陆监听
	 * @param mOnSwitchAccountListener
	 *            切换用户监听
	 */
	public AutoLoginView(Activity activity, String thirdUserName,
			OnAutoLoginListener mOnAutoLoginListener,
			OnSwitchAccountListener mOnSwitchAccountListener) {
		super(activity);
		mActivity = activity;
		this.thirdUserName = thirdUserName;
		// A null or empty thirdUserName makes the view show the account stored in UserCookies
		// instead.
		this.thirdLogin = !TextUtils.isEmpty(thirdUserName);
		this.mOnAutoLoginListener = mOnAutoLoginListener;
		this.mOnSwitchAccountListener = mOnSwitchAccountListener;
		initViews();
	}

	/**
	 * 视图初始化
	 * 
	 */
	private void initViews() {
		inflate(mActivity,
				UtilResources.getLayoutId("br_auto_login_view"),
				this);

		String username = UserCookies.getInstance(mActivity).getAccount();
		TextView tvLoginAccount = (TextView) findViewById(UtilResources
				.getId("tv_loginAccount"));

		mTvSwitchLoginAccount = (TextView) findViewById(UtilResources
				.getId("tv_switchAccount"));
		mTvSwitchLoginAccount.setOnClickListener(this);

		tvLoginAccount.setText(String
				.format(Locale.getDefault(), "账号 %s 登录中...",
						thirdLogin ? thirdUserName : username));

		mBtnJoinGame = (Button) findViewById(UtilResources
				.getId("btn_switchLoginAccountSubmit"));
		mBtnJoinGame.setOnClickListener(this);
		// The label starts at 3 so the button shows the full count before the first tick replaces
		// it.
		mBtnJoinGame.setText(mActivity.getResources().getString(
				UtilResources.getStringId("ll_login_switch_account"),
				3));
		// 倒计时3秒
		mCountDownTimer = new CountDownTimer(3000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mBtnJoinGame.setText(mActivity.getResources().getString(
						UtilResources
								.getStringId("ll_login_switch_account"), (int) Math
								.abs(millisUntilFinished / 1000)));
			}

			@Override
			public void onFinish() {
				mBtnJoinGame
						.setText(mActivity.getResources().getString(
								UtilResources
										.getStringId("ll_login_switch_account"),
								0));
				mOnAutoLoginListener.onAutoLoginListener();
			}
		}.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The view is gone, so no automatic login may follow.
		mCountDownTimer.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {

		if (v == mBtnJoinGame) {
			// Cancelling before the callback stops onFinish from calling the listener a second
			// time.
			mCountDownTimer.cancel();
			mOnAutoLoginListener.onAutoLoginListener();

		} else if (v == mTvSwitchLoginAccount) {
			// Stopping the timer here keeps an automatic login from following the switch request.
			mCountDownTimer.cancel();
			mOnSwitchAccountListener.onSwitchAccountListener();
		}
	}
}

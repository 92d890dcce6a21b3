/*
 * A single shared manager that stores the game's settings and one listener per flow. For login,
 * pay, shop and the user centre it opens SDKActivity at a position; for the role report and age
 * check it posts to the user server itself. Listeners stay in fields, and the getters return them
 * to other classes. The game must call initSDK first, since showFloatingButton does nothing until
 * it has. The lifecycle methods only drive the game timer and close the init dialog.
 */
package com.daldara.game.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.data.bean.UserInitRes;
import com.daldara.game.sdk.inter.GameTimer;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.data.ThirdUser;
import com.daldara.game.sdk.view.InitView;
import com.daldara.game.sdk.view.pay.PayWebView;
import com.daldara.game.sdk.widget.SdkDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform SDK's entry: init, login, pay, shop, role report, age check, back key, game timer
 * and the activity lifecycle.
 */
public class SdkManager {

    /**
     * Log tag, also used by DaldaRaApplication.
     */
    public static final String DaldaRaSdkTag = "DaldaRaSdk";
    /**
     * The order being paid; PayWebView reads it.
     */
    public static PayData payData;
    /**
     * Created eagerly; defaultSDK always returns this one instance.
     */
    private static final SdkManager INSTANCE = new SdkManager();
    /**
     * Set by DaldaRaApplication from manifest meta-data; null when absent.
     */
    private static String channel;

    /**
     * Null until initSDK runs.
     */
    private DaldaRaSdkSetting setting;
    /**
     * One listener per flow; each call that takes a listener replaces the one stored before.
     */
    private SDKCallBackListener onInitListener;
    private SDKCallBackListener onLoginListener;
    private SDKCallBackListener onLogoutListener;
    private SDKCallBackListener onPayListener;
    private SDKCallBackListener onShopListener;
    /**
     * Created by initSDK; onDestroy closes it if it is still showing.
     */
    private SdkDialog sdkDialog;
    private UserInitRes userInitRes;
    /**
     * At most one timer is held; startTimer stops the previous one.
     */
    private GameTimer gameTimer;
    /**
     * The last button added; kept so the same activity doesn't get a second one.
     */
    private Button floatingButton;

    public static SdkManager defaultSDK() {
        return INSTANCE;
    }

    public static String getChannel() {
        return channel;
    }

    static void setChannel(String value) {
        channel = value;
    }

    /**
     * Called first in each method that uses it, so a null listener changes nothing before the
     * checked exception is thrown.
     */
    private static void checkListener(SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        if (listener == null) {
            throw new SDKCallbackListenerNullException();
        }
    }

    /**
     * Shows the init screen, which posts /init and reports 101 or 103 to the listener.
     */
    public void initSDK(Activity activity, DaldaRaSdkSetting setting, String userDomain, String userDomainTest,
                        String payDomain, String payDomainTest, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        checkListener(listener);
        // These are static fields on SdkUrl, so every later request uses these domains until
        // initSDK runs again.
        SdkUrl.NEW_USER_DOMAIN = userDomain;
        SdkUrl.NEW_USER_DOMAIN_TEST = userDomainTest;
        SdkUrl.NEW_PAY_DOMAIN = payDomain;
        SdkUrl.NEW_PAY_DOMAIN_TEST = payDomainTest;
        SdkUrl.DEBUG = setting.isDEBUG();
        this.setting = setting;
        this.onInitListener = listener;
        // Full-screen and not cancelable, so back can't dismiss the init screen.
        sdkDialog = new SdkDialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        sdkDialog.setCancelable(false);
        InitView initView = new InitView(activity, sdkDialog, setting, null);
        sdkDialog.setContentView(initView.getMainView());
        sdkDialog.show();
    }

    /**
     * Stores the listener where getOnLoginListener returns it, then opens SDKActivity at its LOGIN
     * position.
     */
    public void login(Activity activity, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        checkListener(listener);
        onLoginListener = listener;
        activity.startActivity(new Intent(activity, SDKActivity.class).putExtra(SDKActivity.KEY_POSITION, SDKActivity.LOGIN));
    }

    /**
     * Same as login, but also passes the third-party account and user id as extras.
     */
    public void loginWithThirdAccount(Activity activity, ThirdUser thirdUser, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        checkListener(listener);
        onLoginListener = listener;
        activity.startActivity(new Intent(activity, SDKActivity.class)
                .putExtra(SDKActivity.KEY_POSITION, SDKActivity.LOGIN)
                .putExtra(SDKActivity.KEY_ACCOUNT, thirdUser.getAccount())
                .putExtra(SDKActivity.KEY_USER_ID, thirdUser.getUserId()));
    }

    /**
     * A small button over the game that opens the user centre, unless the init reply hid it.
     */
    public void showFloatingButton(Activity activity) {
        // Skips when init hasn't run (setting is null), when the init reply hid the button, or
        // when this activity already has one. A different activity gets a new button, and the
        // field then points to it.
        if (setting == null || setting.getLockFloatingChannelStatus() == 2
                || (floatingButton != null && floatingButton.getContext() == activity)) {
            return;
        }
        floatingButton = new Button(activity);
        floatingButton.setText("用户中心");
        floatingButton.setTextColor(activity.getResources().getColor(UtilResources.getColorId("br_white")));
        floatingButton.setBackgroundResource(UtilResources.getColorId("br_main_color"));
        // The URL is read at click time, so a login completed after the button appeared is still
        // reflected.
        floatingButton.setOnClickListener(v -> activity.startActivity(new Intent(activity, SDKActivity.class)
                .putExtra(SDKActivity.KEY_POSITION, SDKActivity.WEB)
                .putExtra(SDKActivity.KEY_WEB_URL, LoginDataContainer.getInstance().getUserCenterUrl())));
        // 80 by 40 dp, converted to pixels; at density 2 that is 160 by 80 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UtilDPI.dip2px(activity, 80), UtilDPI.dip2px(activity, 40));
        // Pinned to the start edge at mid-height; START follows right-to-left layouts.
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // Added on top of the activity's existing content.
        activity.addContentView(floatingButton, params);
    }

    /**
     * POSTs the role; 231 when the server took it, 232 with its message when not.
     */
    public void reportGameRole(Activity activity, GameRoleInfo role, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        checkListener(listener);
        Map<String, String> params = new HashMap<>();
        params.put("userToken", LoginDataContainer.getInstance().getUserToken());
        params.put("serverId", role.getServerId());
        params.put("serverName", role.getServerName());
        params.put("roleId", role.getRoleId());
        params.put("roleName", role.getRoleName());
        params.put("roleLevel", role.getRoleLevel());
        // The params map holds strings only, so numeric fields go through String.valueOf.
        params.put("roleCTime", String.valueOf(role.getRoleCTime()));
        params.put("balance", String.valueOf(role.getBalance()));
        params.put("roleVip", role.getRoleVip());
        params.put("partyName", role.getPartyName());
        params.put("uploadType", String.valueOf(role.getUploadType()));
        params.put("reincarnation", role.getReincarnation());
        params.put("fightingCapacity", role.getFightingCapacity());
        params.put("account", role.getAccount());
        // 231 when the server accepts the role, 232 otherwise.
        postForStatus(activity, SdkUrl.USER_GAME_ROLE, params, listener, 231, 232);
    }

    /**
     * Keeps the order; the pay page opens for it, or first a screen that asks for the amount.
     */
    public void pay(Activity activity, PayData data, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        checkListener(listener);
        // Static and overwritten by each call, so only the latest order is held.
        payData = data;
        onPayListener = listener;
        // A positive amount opens the game pay page directly; 0 or less opens the coin screen, and
        // KEY_MONEY is then left out. For example, money 6 gives PAY_GAME with KEY_MONEY 6.0.
        Intent intent = new Intent(activity, SDKActivity.class)
                .putExtra(SDKActivity.KEY_POSITION, data.getMoney() > 0 ? PayWebView.PAY_GAME : PayWebView.PAY_COIN)
                .putExtra("KEY_PRDUCTNAME", data.getProductName())
                .putExtra("KEY_EXTINFO", data.getExtInfo())
                .putExtra("KEY_SERVERID", data.getServerId())
                .putExtra("KEY_ROLEID", data.getRoleId())
                .putExtra("KEY_ROLENAME", data.getRoleName());
        if (data.getMoney() > 0) {
            // Sent as a float extra, so the receiver must read it as a float.
            intent.putExtra("KEY_MONEY", (float) data.getMoney());
        }
        activity.startActivity(intent);
    }

    /**
     * 261 with the server's reply when it knows the user's age, else 262 with its message.
     */
    public void checkAge(Activity activity, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        checkListener(listener);
        Map<String, String> params = new HashMap<>();
        params.put("userToken", LoginDataContainer.getInstance().getUserToken());
        postForStatus(activity, SdkUrl.USER_ADULT_CHECK_AGE, params, listener, 261, 262);
    }

    /**
     * Shared path for the role report and the age check. It builds the URL and params through the
     * SDK helpers, and turns the reply into one of two codes on the main thread, where
     * TwitterRestClient delivers it.
     */
    private void postForStatus(Activity activity, String path, Map<String, String> params, SDKCallBackListener listener,
                               int success, int failure) {
        TwitterRestClient.post(SdkUrl.getNewUserUrl(path), new NewFetchSdkUrlParams(activity).fetchParams(params),
                new SdkAsyncHttpStandardResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        // def is null, so any reply that isn't a JSON object, such as an HTML
                        // error page, gives null.
                        Map<String, Object> result = new JsonObjectCoder().decode(response, null);
                        // String.valueOf accepts both a number and a string 1: {"status":1} and
                        // {"status":"1"} pass, while a missing status becomes "null" and fails.
                        // HTTP 200 is also required.
                        if (statusCode == 200 && result != null && "1".equals(String.valueOf(result.get("status")))) {
                            listener.callBack(success, response);
                        } else {
                            // A 500 with a non-JSON body gives "服务器错误 500". A parsed reply gives
                            // its msg field, and a missing msg gives the text "null".
                            listener.callBack(failure, result == null ? "服务器错误 " + statusCode : String.valueOf(result.get("msg")));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        // Reached only when no HTTP answer came at all; error statuses arrive
                        // through onSuccess.
                        listener.callBack(failure, "网络请求失败");
                    }
                });
    }

    /**
     * Unlike the other flows, the listener isn't checked here, so null may be stored.
     */
    public void openShop(Activity activity, String token, String url, SDKCallBackListener listener) {
        onShopListener = listener;
        activity.startActivity(new Intent(activity, SDKActivity.class)
                .putExtra(SDKActivity.KEY_POSITION, SDKActivity.SHOP)
                .putExtra(SDKActivity.KEY_WEB_URL, url)
                .putExtra(SDKActivity.KEY_TOKEN, token));
    }

    /**
     * Back key: 243 (ask, then exit) once init has succeeded, 241 (exit at once) before.
     */
    public boolean exitGame(Activity activity, int keyCode, KeyEvent event, SDKCallBackListener listener) {
        // Always consumes the key by returning true; the listener decides what exit means. 243 is
        // reported once init has succeeded, 241 before.
        listener.callBack(InitDataContainer.getInstance().isInitSuc() ? 243 : 241, "退出游戏");
        return true;
    }

    /**
     * Passing the same timer again stops it and then starts it afresh.
     */
    public void startTimer(GameTimer timer) {
        if (gameTimer != null) {
            gameTimer.stop();
        }
        gameTimer = timer;
        timer.start();
    }

    public DaldaRaSdkSetting getBoRanSdkSetting() {
        return setting;
    }

    public SdkDialog getSdkDialog() {
        return sdkDialog;
    }

    public UserInitRes getUserInitRes() {
        return userInitRes;
    }

    public void setUserInitRes(UserInitRes res) {
        userInitRes = res;
    }

    public SDKCallBackListener getOnInitListener() {
        return onInitListener;
    }

    public SDKCallBackListener getOnLoginListener() {
        return onLoginListener;
    }

    public SDKCallBackListener getOnLogoutListener() {
        return onLogoutListener;
    }

    public void setOnLogoutListener(SDKCallBackListener listener) {
        onLogoutListener = listener;
    }

    public SDKCallBackListener getOnPayListener() {
        return onPayListener;
    }

    public SDKCallBackListener getOnShopListener() {
        return onShopListener;
    }

    /**
     * Does nothing; of the lifecycle calls, only onResume, onPause and onDestroy act.
     */
    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    /**
     * Forwards resume and pause so the timer can follow the activity.
     */
    public void onResume(Activity activity) {
        if (gameTimer != null) {
            gameTimer.onResume();
        }
    }

    public void onPause(Activity activity) {
        if (gameTimer != null) {
            gameTimer.onPause();
        }
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        if (gameTimer != null) {
            gameTimer.stop();
            // Cleared, so a later onResume or onPause doesn't reach the stopped timer.
            gameTimer = null;
        }
        if (sdkDialog != null && sdkDialog.isShowing()) {
            sdkDialog.dismiss();
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}

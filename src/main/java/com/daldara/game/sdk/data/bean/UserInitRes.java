/*
 * Holds the init response. Status and msg pass through the constructor to BaseRes. The other
 * fields are filled by JsonDataParser.userInitInfoParser only when that response reports success,
 * so a failed response leaves every field here at null or zero. After parsing,
 * InitDataContainer.initData copies six strings into its singleton: forgotPwdUrl, loginFbTips,
 * bulletinUrl, sdkTitle, userClauseUrl and simulatorRegister. The remaining fields are read
 * through this object's getters.
 */
package com.daldara.game.sdk.data.bean;

public class UserInitRes extends BaseRes {
    //游戏名称
    private String gameName;
    //登录模式
    private int loginMode;
    //登录悬浮窗模式
    private int floatingMode;
    //开屏海报
    private String splash_p;
    //开屏海报
    private String splash_h;
    //忘记密码跳转网页连接
    private String forgotPwdUrl;
    /**
     * Filled from the key loginFbTips, and an empty string when that key is absent.
     */
    private String loginFbTips;
    //公告窗链接
    private String bulletinUrl;
    //sdk title
    private String sdkTitle;
    // 用户协议
    private String userClauseUrl;
    /**
     * Copied into InitDataContainer without any format check.
     */
    private String simulatorRegister;
    private String appGameUrl;

    /**
     * Read with optInt, so it is 0 when the key is absent or not numeric.
     */
    private int forceUpdate;
    /**
     * Filled from the JSON key gameVersion rather than versionCode, and 0 when absent.
     */
    private int versionCode;
    /**
     * packageUrl, describe and shopUrl are parsed with a null fallback, so they are null when
     * their keys are absent. The other strings become empty instead.
     */
    private String packageUrl;
    private String describe;
    private String shopUrl;

    public String getShopUrl() {
        return shopUrl;
    }

    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getAppGameUrl() {
        return appGameUrl;
    }

    public void setAppGameUrl(String appGameUrl) {
        this.appGameUrl = appGameUrl;
    }

    /**
     * There is no no-argument constructor, so status and msg must be known when the object is
     * created.
     */
    public UserInitRes(int status, String msg) {
        super(status, msg);
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    /**
     * Set to 1 when a successful response has no loginMode key.
     */
    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    /**
     * Also set to 1 when its key is absent.
     */
    public int getFloatingMode() {
        return floatingMode;
    }

    public void setFloatingMode(int floatingMode) {
        this.floatingMode = floatingMode;
    }

    public String getSplash_p() {
        return splash_p;
    }

    public void setSplash_p(String splash_p) {
        this.splash_p = splash_p;
    }

    public String getSplash_h() {
        return splash_h;
    }

    public void setSplash_h(String splash_h) {
        this.splash_h = splash_h;
    }

    public String getForgotPwdUrl() {
        return forgotPwdUrl;
    }

    public void setForgotPwdUrl(String forgotPwdUrl) {
        this.forgotPwdUrl = forgotPwdUrl;
    }

    public String getLoginFbTips() {
        return loginFbTips;
    }

    public void setLoginFbTips(String loginFbTips) {
        this.loginFbTips = loginFbTips;
    }

    public String getBulletinUrl() {
        return bulletinUrl;
    }

    public void setBulletinUrl(String bulletinUrl) {
        this.bulletinUrl = bulletinUrl;
    }

    public String getSdkTitle() {
        return sdkTitle;
    }

    public void setSdkTitle(String sdkTitle) {
        this.sdkTitle = sdkTitle;
    }

	public String getUserClauseUrl() {
		return userClauseUrl;
	}

	public void setUserClauseUrl(String userClauseUrl) {
		this.userClauseUrl = userClauseUrl;
	}

    public String getSimulatorRegister() {
        return simulatorRegister;
    }

    public void setSimulatorRegister(String simulatorRegister) {
        this.simulatorRegister = simulatorRegister;
    }

    /**
     * Omits appGameUrl, forceUpdate, versionCode, packageUrl, describe and shopUrl, as well as the
     * status and msg held by BaseRes.
     */
    @Override
    public String toString() {
        return "UserInitRes{" +
                "gameName='" + gameName + '\'' +
                ", loginMode=" + loginMode +
                ", floatingMode=" + floatingMode +
                ", splash_p='" + splash_p + '\'' +
                ", splash_h='" + splash_h + '\'' +
                ", forgotPwdUrl='" + forgotPwdUrl + '\'' +
                ", loginFbTips='" + loginFbTips + '\'' +
                ", bulletinUrl='" + bulletinUrl + '\'' +
                ", sdkTitle='" + sdkTitle + '\'' +
                ", userClauseUrl='" + userClauseUrl + '\'' +
                ", simulatorRegister='" + simulatorRegister + '\'' +
                '}';
    }
}

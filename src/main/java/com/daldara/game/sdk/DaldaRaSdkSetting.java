/*
 * Holds the game's SDK configuration and two statuses from the init reply; SdkManager keeps the
 * instance passed to initSDK and reads it later.
 */
package com.daldara.game.sdk;

public class DaldaRaSdkSetting {
    private String appid;
    private String appkey;
    /**
     * initSDK copies this into SdkUrl.DEBUG once, so changing it afterwards has no effect there.
     */
    private boolean DEBUG;
    /**
     * 0 landscape, 1 portrait.
     */
    private int orientation;
    private int splashImgV;
    private int splashImgH;
    /**
     * 2 when the init reply locks the login channel, else 1.
     */
    private int lockLoginChannelStatus;
    /**
     * 2 when the init reply hides the floating button, else 1.
     */
    private int lockFloatingChannelStatus;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public boolean isDEBUG() {
        return DEBUG;
    }

    public void setDEBUG(boolean DEBUG) {
        this.DEBUG = DEBUG;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getSplashImgV() {
        return splashImgV;
    }

    public int getSplashImgH() {
        return splashImgH;
    }

    public void setLockLoginChannelStatus(int lockLoginChannelStatus) {
        this.lockLoginChannelStatus = lockLoginChannelStatus;
    }

    public int getLockFloatingChannelStatus() {
        return lockFloatingChannelStatus;
    }

    /**
     * showFloatingButton adds no button while this is 2.
     */
    public void setLockFloatingChannelStatus(int lockFloatingChannelStatus) {
        this.lockFloatingChannelStatus = lockFloatingChannelStatus;
    }
}

/*
 * An immutable saved login, built by LoginComplete and read back by LoginHistoryService.getAll.
 * The password is an empty string when none was given.
 */
package com.daldara.game.sdk.data.bean;

/**
 * A saved login: the password is stored encoded with the device id.
 */
public class LoginHistory {
    private final String account;
    private final String password;
    private final String uid;
    private final String gameName;
    /**
     * LoginComplete writes epoch milliseconds as text, which getAll casts to a number to sort.
     */
    private final String lastLoginTime;

    public LoginHistory(String account, String password, String uid, String gameName, String lastLoginTime) {
        this.account = account;
        this.password = password;
        this.uid = uid;
        this.gameName = gameName;
        this.lastLoginTime = lastLoginTime;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getUid() {
        return uid;
    }

    public String getGameName() {
        return gameName;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }
}

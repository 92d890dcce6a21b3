/*
 * The immutable result of a login, passed to LoginComplete.onComplete. The password arrives here
 * in plain text and is encoded there. Only the userId, account, password and gameName are stored.
 * All fields go into the message except the password.
 */
package com.daldara.game.sdk.task.liulian;

public class LoginData {
    private final String userId;
    private final String account;
    private final String password;
    private final String gameName;
    private final String token;
    /**
     * Sent to the game as isBindPhone in the login message.
     */
    private final boolean isBindPhone;

    public LoginData(String userId, String account, String password, String gameName, String token, boolean isBindPhone) {
        this.userId = userId;
        this.account = account;
        this.password = password;
        this.gameName = gameName;
        this.token = token;
        this.isBindPhone = isBindPhone;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getGameName() {
        return gameName;
    }

    public String getToken() {
        return token;
    }

    public boolean isBindPhone() {
        return isBindPhone;
    }
}

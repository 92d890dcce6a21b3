/*
 * Keeps the logged-in user's account, token and two URLs in one shared instance. initData copies
 * them from the login reply's map, and the getters return them to any caller.
 */
package com.daldara.game.sdk.data;

import java.util.Map;

/**
 * The logged-in user, from the login reply.
 */
public class LoginDataContainer {

    private static final LoginDataContainer INSTANCE = new LoginDataContainer();
    private String account;
    private String userToken;
    private String payWebViewUrl;
    private String userCenterUrl;

    public static LoginDataContainer getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces all four values. A key missing from the map sets its field to null, and a null map
     * throws.
     */
    public void initData(Map<String, Object> data) {
        account = text(data.get("account"));
        userToken = text(data.get("userToken"));
        payWebViewUrl = text(data.get("payUrl"));
        userCenterUrl = text(data.get("userCenterUrl"));
    }

    /**
     * Converts any value with toString, so a number such as 42 becomes "42".
     */
    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    public String getAccount() {
        return account;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getPayWebViewUrl() {
        return payWebViewUrl;
    }

    public String getUserCenterUrl() {
        return userCenterUrl;
    }
}

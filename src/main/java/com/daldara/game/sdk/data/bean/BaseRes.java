/*
 * Holds a server reply's status and message; isSuccess is true only for status 1.
 */
package com.daldara.game.sdk.data.bean;

public class BaseRes {
    private final int status;
    private final String msg;

    public BaseRes(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    /**
     * Status 1 is success.
     */
    public boolean isSuccess() {
        return status == 1;
    }

    public String getMsg() {
        return msg;
    }
}

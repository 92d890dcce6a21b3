package com.daldara.game.sdk.util.data;

/**
 * An account that the game's host logged in elsewhere.
 */
public interface ThirdUser {
    String getAccount();

    String getUserId();
}

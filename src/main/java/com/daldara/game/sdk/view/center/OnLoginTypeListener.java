/*
 * Callback that reports a login type, chosen by a click, as an int code.
 */
package com.daldara.game.sdk.view.center;

public interface OnLoginTypeListener {
    void onLoginClickListener(int type);
}

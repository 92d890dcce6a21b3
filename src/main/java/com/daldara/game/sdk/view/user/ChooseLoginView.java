/*
 * Holder class whose only member is a nested callback that reports a clicked login type as an int.
 */
package com.daldara.game.sdk.view.user;

public class ChooseLoginView {

    public interface OnLoginClickListener {
        void onLoginClickListener(int type);
    }
}

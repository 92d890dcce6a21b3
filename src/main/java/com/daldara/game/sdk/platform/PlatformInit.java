/*
 * Declares only a listener whose single method takes no arguments.
 */
package com.daldara.game.sdk.platform;

public class PlatformInit {

    public interface OnLiuLianInitCompleteListener {
        void onLiuLianInitComplete();
    }
}

package com.daldara.game.common.util;

public class BaiYunSDKUtil {

    /**
     * The SDK's own folder under the app's files directory.
     */
    public static final String FileDirName = "daldara_sdk";
}

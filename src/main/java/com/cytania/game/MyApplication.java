/*
 * An Application based on DaldaRaApplication that pre-initializes UMConfigure with a key and
 * channel from resources. It also holds static flags; MainActivity sets isBoRanSuccess from the
 * SDK init result.
 */
package com.cytania.game;

import android.content.Context;

import com.MRNative.game.R;
import com.daldara.game.sdk.DaldaRaApplication;
import com.umeng.commonsdk.UMConfigure;

/**
 * 自定义的Application,需在AndroidManifest.xml中注册
 */

public class MyApplication extends DaldaRaApplication {

    public static boolean isBoRanSuccess = false;
    public static boolean isBoRanLoginSuccess = false;

    @Override
    public void onCreate() {
        super.onCreate();
        //友盟预初始化
        UMConfigure.preInit(this, getResources().getString(R.string.umeng_key), getResources().getString(R.string.umeng_channel));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

}

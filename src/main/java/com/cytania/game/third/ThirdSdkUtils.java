/*
 * Starts three analytics SDKs with the stored context, taking their app ids and a shared channel
 * name from string resources.
 */
package com.cytania.game.third;

import android.content.Context;

import com.MRNative.game.R;
import com.bytedance.applog.AppLog;
import com.cytania.game.UMengUtils;
import com.kwai.monitor.log.TurboAgent;

/**
 * Starts the analytics SDKs that the game reports to.
 */
public class ThirdSdkUtils {

    private final Context context;

    public ThirdSdkUtils(Context context) {
        this.context = context;
    }

    public void init() {
        // The same channel goes to AppLog and TurboAgent; Umeng is started here without it.
        String channel = context.getString(R.string.umeng_channel);
        UMengUtils.getInstance().initUMeng(context, false);
        AppLog.init(context, context.getString(R.string.applog_app_id), channel);
        TurboAgent.init(context, context.getString(R.string.turbo_app_id), channel);
    }
}

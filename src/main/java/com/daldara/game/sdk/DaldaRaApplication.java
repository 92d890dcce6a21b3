/*
 * Sets up SDK state once per process start, before any activity runs.
 */
package com.daldara.game.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.daldara.game.common.util.UtilResources;

/**
 * The SDK's application: hands UtilResources the application and reads the channel from the
 * manifest meta-data DALDARA_CHANNEL.
 */
public class DaldaRaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Done right after super, so resource lookups made later find a context.
        UtilResources.initResourcesContext(this);
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data block, or no such key, the channel is null.
            SdkManager.setChannel(info.metaData == null ? null : info.metaData.getString("DALDARA_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the channel is left as it was.
            Log.e(SdkManager.DaldaRaSdkTag, "channel not read", e);
        }
    }
}

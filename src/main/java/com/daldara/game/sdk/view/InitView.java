/*
 * Shows a splash view and runs SDK start-up against the server. The constructor inflates the view
 * and picks its image. It then checks appid, appkey and channel and, if all are set, posts the
 * channel code to the user-init endpoint from the UI thread. A good reply sets the login and
 * floating lock status in the SDK settings, caches splash image URLs for the next start and stores
 * the parsed result. Two seconds later it reports completion. Failures report code 103 to the init
 * listener, except when the settings object is missing, and failures after the request also set
 * isInitFail.
 */
package com.daldara.game.sdk.view;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.common.volley.custom.ImageHelper;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.JsonDataParser;
import com.daldara.game.sdk.data.bean.UserInitRes;
import com.daldara.game.sdk.platform.PlatformInit;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UtilSharedPreferences;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SdkDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 初始化界面
 */
public class InitView {
    private WindowManager.LayoutParams mLayoutParams;
    private View mConvertMainView;
    private Activity mActivity;
    private boolean isXiaoMiOS = false;             //判断是否是小米的操作系统
    private DaldaRaSdkSetting daldaraSdkSetting;
    private SdkDialog mSdkDialog;
    /**
     * Set on each failure path of the request; stays false while the request is pending and when
     * getData stops at validation.
     */
    private boolean isInitFail = false;
    private PlatformInit.OnLiuLianInitCompleteListener mOnLiuLianInitCompleteListener;

    /**
     * init runs before getData so getMainView has a view even when validation fails and no request
     * is made.
     */
    public InitView(Activity activity, SdkDialog sdkDialog, DaldaRaSdkSetting setting, PlatformInit.OnLiuLianInitCompleteListener
            onLiuLianInitCompleteListener) {
        mOnLiuLianInitCompleteListener = onLiuLianInitCompleteListener;
        mActivity = activity;
        mSdkDialog = sdkDialog;
        daldaraSdkSetting = setting;
        init();
        getData();
    }

    private void getData() {
        // Checks run in the order appid, appkey, channel; the first empty one reports code 103
        // with its own message and stops, so at most one error is reported.
        if (Utils.getInstance().isEmpty(SdkManager.defaultSDK().getBoRanSdkSetting().getAppid())) {
            SdkManager.defaultSDK().getOnInitListener().callBack(103, "APPID未设置！");
            return;
        }
        if (Utils.getInstance().isEmpty(SdkManager.defaultSDK().getBoRanSdkSetting().getAppkey())) {
            SdkManager.defaultSDK().getOnInitListener().callBack(103, "APPKEY未设置！");
            return;
        }
        if (Utils.getInstance().isEmpty(SdkManager.getChannel())) {
            SdkManager.defaultSDK().getOnInitListener().callBack(103, "CHANNEL未设置！");
            return;
        }
        // The request starts on the UI thread; getGameChannelStatus is the only network call in
        // this class.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getGameChannelStatus();
            }
        });
    }

    private void init() {
        //添加唯一View
        mConvertMainView = View.inflate(mActivity, UtilResources.getLayoutId("ll_init_view"), null);
        //显示第一个画面
        String splashPicUrl;
        int drawableId;
        ImageView imgBg = (ImageView) mConvertMainView.findViewById(UtilResources.getId("ll_init_bg"));
        // Orientation 1 uses the true-keyed cached splash URL and SplashImgV; any other value uses
        // the false-keyed URL and SplashImgH. A drawable id of 0 means none was configured, so the
        // bundled logo resource is used.
        if (daldaraSdkSetting.getOrientation() == 1) {
            splashPicUrl = UtilSharedPreferences.getInstance(mActivity).getSplashPicUrl(true);
            if (daldaraSdkSetting.getSplashImgV() != 0) {
                drawableId = daldaraSdkSetting.getSplashImgV();
            } else {
                drawableId = UtilResources.getDrawableId("ll_init_logo_p");
            }
        } else {
            splashPicUrl = UtilSharedPreferences.getInstance(mActivity).getSplashPicUrl(false);
            if (daldaraSdkSetting.getSplashImgH() != 0) {
                drawableId = daldaraSdkSetting.getSplashImgH();
            } else {
                drawableId = UtilResources.getDrawableId("ll_init_logo_h");
            }
        }
        // The URL is whatever an earlier successful init stored; the drawable serves as
        // placeholder for the image view.
        ImageHelper.with(mActivity).load(splashPicUrl).placeholder(drawableId).into(imgBg);
    }

    public View getMainView() {
        return mConvertMainView;
    }

    private void getGameChannelStatus() {
        Map<String, String> params = new HashMap<>();
        // Only the channel code is supplied here; NewFetchSdkUrlParams.fetchParams turns it into
        // the posted request parameters.
        params.put("channelCode", SdkManager.getChannel());
        String url = SdkUrl.getNewUserUrl(SdkUrl.USER_INIT);
        NewFetchSdkUrlParams newFetchSdkUrlParams = new NewFetchSdkUrlParams(mActivity);
        TwitterRestClient.post(url, newFetchSdkUrlParams.fetchParams(params), new SdkAsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Map<String, String> stringMap, byte[] bytes, Throwable throwable) {
                // The throwable's message, when present, is appended after " _ " to the toast
                // text.
                String errorMessage = "";
                if (throwable != null) {
                    errorMessage += " _ " + throwable.getMessage();
                }
                Toast.makeText(mActivity, "游戏SDK初始化失败失败 statusCode(1) = " + statusCode + errorMessage, Toast.LENGTH_LONG).show();
                isInitFail = true;
                SdkManager.defaultSDK().getOnInitListener().callBack(103, "游戏SDK初始化失败");
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> stringMap, byte[] bytes) {
                // A missing settings object sets the failure flag and shows a toast, but makes no
                // init callback.
                if (SdkManager.defaultSDK().getBoRanSdkSetting() == null) {
                    isInitFail = true;
                    Toast.makeText(mActivity, "游戏SDK初始化失败失败 DaldaraSdkSetting is null", Toast.LENGTH_LONG).show();
                    return;
                }
                if (statusCode == 200) {
                    // The body is decoded with the platform default charset before parsing.
                    String result = new String(bytes);
                    UserInitRes userInitRes = JsonDataParser.userInitInfoParser(result);
                    Log.d("InitView", String.valueOf(userInitRes));
                    if (userInitRes == null) {
                        isInitFail = true;
                        Toast.makeText(mActivity, "游戏SDK初始化失败失败 userInitRes is null", Toast.LENGTH_LONG).show();
                        SdkManager.defaultSDK().getOnInitListener().callBack(103, "userInitRes is null");
                        return;
                    }
                    boolean isSuccess = userInitRes.isSuccess();
                    if (!isSuccess) {
                        isInitFail = true;
                        Toast.makeText(mActivity, "游戏SDK初始化失败失败 isSuccess = false", Toast.LENGTH_LONG).show();
                        SdkManager.defaultSDK().getOnInitListener().callBack(103, userInitRes.getMsg());
                        return;
                    }
                    int loginMode = userInitRes.getLoginMode();
                    // A mode of 2 sets lock status 2 and any other value sets 1; floatingMode
                    // below follows the same rule.
                    if (loginMode == 2) {
                        SdkManager.defaultSDK().getBoRanSdkSetting().setLockLoginChannelStatus(2);
                    } else {
                        SdkManager.defaultSDK().getBoRanSdkSetting().setLockLoginChannelStatus(1);
                    }
                    int floatingMode = userInitRes.getFloatingMode();
                    if (floatingMode == 2) {
                        SdkManager.defaultSDK().getBoRanSdkSetting().setLockFloatingChannelStatus(2);
                    } else {
                        SdkManager.defaultSDK().getBoRanSdkSetting().setLockFloatingChannelStatus(1);
                    }


                    String splashPicUrl_p = userInitRes.getSplash_p();
                    // A non-empty URL is stored for the next start's init() and downloaded ahead
                    // of time; an empty one stores "" so the earlier URL is no longer used.
                    if (!TextUtils.isEmpty(splashPicUrl_p)) {
                        UtilSharedPreferences.getInstance(mActivity).setSplashPicUrl(true, splashPicUrl_p);
                        ImageHelper.with(mActivity).load(splashPicUrl_p).download();
                    } else {
                        UtilSharedPreferences.getInstance(mActivity).setSplashPicUrl(true, "");
                    }

                    String splashPicUrl_h = userInitRes.getSplash_h();
                    if (!TextUtils.isEmpty(splashPicUrl_h)) {
                        UtilSharedPreferences.getInstance(mActivity).setSplashPicUrl(false, splashPicUrl_h);
                        ImageHelper.with(mActivity).load(splashPicUrl_h).download();
                    } else {
                        UtilSharedPreferences.getInstance(mActivity).setSplashPicUrl(false, "");
                    }

                    // The result is stored before close() so it is in place when the completion
                    // callbacks run two seconds later.
                    InitDataContainer.getInstance().initData(userInitRes);
                    SdkManager.defaultSDK().setUserInitRes(userInitRes);
                    close();
                } else {
                    // Any HTTP status other than 200 that reaches onSuccess counts as a failure.
                    isInitFail = true;
                    Toast.makeText(mActivity, "游戏SDK初始化失败失败 statusCode(2) = " + statusCode, Toast.LENGTH_LONG).show();
                    SdkManager.defaultSDK().getOnInitListener().callBack(103, "游戏SDKSDK初始化失败");
                }
            }
        });
    }

    //关闭初始化画面
    public void close() {
        // new Handler() binds to the calling thread's looper, so close() needs a thread that has
        // one, such as the main thread. After 2000 ms, the optional completion listener runs
        // first, then code 101 goes to the init listener.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mOnLiuLianInitCompleteListener != null) {
                    mOnLiuLianInitCompleteListener.onLiuLianInitComplete();
                }
                SdkManager.defaultSDK().getOnInitListener().callBack(101, "游戏SDK初始化成功");

            }
        }, 2000);
    }

    /**
     * True only after a failed request or reply; false while pending, after success, or when
     * validation stopped getData.
     */
    public boolean isInitFail() {
        return isInitFail;
    }
}

/*
 * Hosts an in-game web page and links its script to the SDK and the Android app. The constructor
 * stores the activity and URL. initView then sets up the settings, clients, Back-key rule and the
 * "appAndroidJS" bridge before the first page loads. Bridge methods are called on the WebView's
 * script thread. Those that touch the view, the activity or SDK listeners post their work to the
 * main looper, while the three broadcast relays send directly through the shared
 * LocalBroadcastManager. Results such as payment status go back to the page by loading javascript:
 * URLs that call page functions.
 */
package com.daldara.game.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.task.PayPlatformCallBackListener;
import com.daldara.game.sdk.task.alipay.Alipay;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.web.BoRanWebChromeClient;
import com.daldara.game.sdk.view.web.BoRanWebViewClient;
import com.daldara.game.sdk.view.web.BoRanWebViewDownLoadListener;

public class CommonWebView extends WebView {
    private Activity mActivity;
    private String mUrl;
    private BoRanWebChromeClient mBoRanWebChromeClient;
    /**
     * Taken from the activity in the constructor; copyText writes plain-text clips to it.
     */
    private ClipboardManager mClipboardManager;


    public CommonWebView(Activity activity, String url) {
        super(activity);
        this.mActivity = activity;
        this.mUrl = url;
        mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        initView();
    }

    /**
     * Created in initView before the first loadUrl, so it is already set by the time any page can
     * call the broadcast relays.
     */
    private LocalBroadcastManager localBroadcastManager;

    private void initView() {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
        }
        // Configuration must come before loadUrl so the first page already has script enabled, the
        // clients attached and the bridge object registered.
        configWebView();
        loadUrl(mUrl);
    }


    @SuppressLint("JavascriptInterface")
    private void configWebView() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = getSettings();
        // Form input is not saved and pages load with LOAD_NO_CACHE; script and DOM storage are
        // enabled, which the bridge calls below depend on.
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        // Kept in a field so onActivityResult can forward results to it.
        mBoRanWebChromeClient = new BoRanWebChromeClient(mActivity);
        setWebChromeClient(mBoRanWebChromeClient);
        setWebViewClient(new BoRanWebViewClient(mActivity, true, true));
        setDownloadListener(new BoRanWebViewDownLoadListener(mActivity));
        // 监听
        setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Back is handled, so one press acts once; returning true
                // consumes it, so the activity's default Back handling does not run.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String url = getUrl();
                    // When there is no URL yet, or the current URL contains the "_6lyx_init_home"
                    // marker, Back closes the activity instead of stepping through history; on any
                    // other page it goes back one entry.
                    if (url == null || url.contains("_6lyx_init_home")) {
                        mActivity.finish();
                    } else {
                        goBack();
                    }
                    return true;
                }
                return false;
            }
        });

        // Focus lets the key listener receive Back; clearCache(true) also removes disk files, and
        // history and form data are cleared before the first page loads.
        requestFocus();
        clearCache(true);
        clearHistory();
        clearFormData();
        // Page script reaches the methods of JSInterfaceObj as window.appAndroidJS.
        addJavascriptInterface(new JSInterfaceObj(), "appAndroidJS");
    }

    /**
     * The hosting activity must call this from its own onActivityResult; results go to the chrome
     * client and are dropped if it was never created.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mBoRanWebChromeClient != null) {
            mBoRanWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    class JSInterfaceObj {
        @JavascriptInterface
        public void exitWebView() {
            // Finishing runs on the UI thread; the null check covers an activity field that was
            // never set.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void userExit() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        // Orientation setting 0 puts the activity back to landscape before it
                        // closes.
                        if (SdkManager.defaultSDK().getBoRanSdkSetting().getOrientation() == 0) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        // User info is cleared only when a logout listener is registered; without
                        // one, the activity still finishes but the cookies stay.
                        if (SdkManager.defaultSDK().getOnLogoutListener() != null) {
                            UserCookies.getInstance(mActivity).clearUserInfo();
                            SdkManager.defaultSDK().getOnLogoutListener().callBack(215, "注销");
                        }
                        mActivity.finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void changeAccount() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        if (SdkManager.defaultSDK().getBoRanSdkSetting().getOrientation() == 0) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        if (SdkManager.defaultSDK().getOnLogoutListener() != null) {
                            UserCookies.getInstance(mActivity).clearUserInfo();
                            SdkManager.defaultSDK().getOnLogoutListener().callBack(216, "注销");
                        }
                        mActivity.finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onPwdChange(final String account, final String password) {
            // An empty account or password is ignored before any thread hop.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        // The change applies only when a user is logged in and the stored account
                        // equals the one from the page; otherwise nothing happens.
                        if (UserCookies.getInstance(mActivity).isLogin()) {
                            String userAccount = UserCookies.getInstance(mActivity).getAccount();
                            if (userAccount.equals(account)) {
                                // The new password is hashed by MD5Encode.authEncode with the
                                // device id, and that hash, not the plain text, goes into both the
                                // cookie store and the login history.
                                String md5Pwd = new MD5Encode().authEncode(password, Utils.getInstance().getDeviceId(mActivity));
                                UserCookies.getInstance(mActivity).pwdChange(md5Pwd);
                                // A failure here is printed and swallowed; the cookie store
                                // already holds the new hash at this point.
                                try {
                                    new LoginHistoryService(mActivity).updatePwd(account, md5Pwd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void identityAuthenticationCallBack(int code) {
            Log.d("JSInterfaceObj", "code:" + code);
        }

        @JavascriptInterface
        public void androidAliPay(String productName, String money, String gameOrderNum) {
            // Any empty argument drops the request, so no payment starts and the page is not
            // called back.
            if (TextUtils.isEmpty(productName) || TextUtils.isEmpty(money) || TextUtils.isEmpty(gameOrderNum)) {
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Alipay alipay = new Alipay(mActivity);
                    int isH5 = 1;
                    alipay.doAlipay(productName, money, gameOrderNum, isH5, new PayPlatformCallBackListener() {
                        @Override
                        public void callBack(int status, String msg) {
                            // Status 1 calls the page's paySuccess and any other status calls
                            // payFail, each with the order number escaped by toJsStringLiteral
                            // before it is placed in the javascript: URL.
                            if (status == 1) {
                                loadUrl("javascript: paySuccess(" + toJsStringLiteral(gameOrderNum) + ")");
                            } else {
                                loadUrl("javascript: payFail(" + toJsStringLiteral(gameOrderNum) + ")");
                            }
                        }
                    });
                }
            });

        }

        @JavascriptInterface
        public void webGoBack() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Steps back only when there is history; on the first entry it does nothing,
                    // unlike the Back key, which may finish the activity.
                    if (canGoBack()) {
                        CommonWebView.super.goBack();
                    }
                }
            });

        }

        @JavascriptInterface
        public void haveWeChat() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The page's haveWeChat function receives 1 when the package is installed and
                    // 2 when it is not.
                    boolean isWxInstall = checkApkExist(mActivity, "com.tencent.mm");
                    int type;
                    if (isWxInstall) {
                        type = 1;
                    } else {
                        type = 2;
                    }
                    String javascript = "javascript: haveWeChat(" + type + ")";
                    CommonWebView.this.loadUrl(javascript);
                }
            });
        }

        @JavascriptInterface
        public void copyText(final String content) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The clip has a null label; a short toast confirms the copy.
                    mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, content));
                    Toast.makeText(mActivity, "内容复制成功", Toast.LENGTH_SHORT).show();
                }
            });

        }

        @JavascriptInterface
        public void onSetDouYinUserID(String user_id) {
            Log.e("wzc", "onSetDouYinUserID:" + user_id);
            Intent intent = new Intent("daldara_set_userid");
            intent.putExtra("userid", user_id);
            localBroadcastManager.sendBroadcast(intent);
        }

        @JavascriptInterface
        public void onDouYinRegisterEvent(String register) {
            Log.e("wzc", "onDouYinRegisterEvent:" + register);
            Intent intent = new Intent("daldara_set_register");
            intent.putExtra("register", register);
            localBroadcastManager.sendBroadcast(intent);
        }

        @JavascriptInterface
        public void onDouYinPayEvent(String pay) {
            Log.e("wzc", "onDouYinPayEvent:" + pay);
            Intent intent = new Intent("daldara_set_pay");
            intent.putExtra("pay", pay);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('"').toString();
    }

    /**
     * 根据包名判断apk文件是否安装上了
     */
    private boolean checkApkExist(Context context, String packageName) {
        // A null or empty package name counts as not installed.
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, which is how
            // absence is detected; the returned info is not used.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

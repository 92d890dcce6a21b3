/*
 * Hosts the payment web page in a WebView and bridges it to the game's pay listener. The
 * constructor reads the amount, product, server and role fields from a Bundle and configures the
 * view. It then builds a query string from those fields plus the shared SDK parameters and loads
 * it. The page calls back through JSInterfaceObj, registered as appAndroidJS. Through it the page
 * reports cancel or success, starts a native Alipay order, copies text, opens the identity binding
 * dialog, or forwards events as local broadcasts. A full-screen waiting overlay tagged "layout" is
 * added to the activity's content frame when the web client asks for it, and removed by that tag.
 */
package com.daldara.game.sdk.view.pay;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.PayPlatformCallBackListener;
import com.daldara.game.sdk.task.alipay.Alipay;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.center.BindIdentifyDialog;
import com.daldara.game.sdk.view.web.BoRanWebChromeClient;
import com.daldara.game.sdk.view.web.BoRanWebViewClient;
import com.daldara.game.sdk.view.web.BoRanWebViewDownLoadListener;

import java.util.Map;

/**
 * 类名：PayWebView
 * 功能：支付webview
 */
public class PayWebView extends WebView {

    /*
     * @Fields mActivity : activity
     */
    private Activity mActivity;
    /*
     * @Fields mHandler : Handler
     */
    private Handler mHandler = new Handler();
    /**
     * Values for SDKActivity.KEY_POSITION; PayGameUserEnterView sends PAY_GAME when launching the
     * payment screen.
     */
    public static final int PAY_COIN = 1;
    public static final int PAY_GAME = 2;
    /**
     * The activity's android content container; the waiting overlay is added to and removed from
     * it, not from this WebView.
     */
    private FrameLayout frameLayout;
    /**
     * Used only by the bridge methods that rebroadcast page events inside the app process.
     */
    private LocalBroadcastManager localBroadcastManager;
    private ClipboardManager mClipboardManager;
    // 金额
    private float mMoney;
    // 商品名称
    private String mProductName;
    // 扩展信息
    private String mExtInfo;
    // 服务器id
    private String mServerId;
    // 角色id
    private String mRoleId;
    // 角色名称

    private String mRoleName;

    /**
     * 方法名：PayWebView
     * 功能：构造方法
     *
     * @param activity 参数：activity
     * @param bundle   参数：传入参数
     */
    public PayWebView(Activity activity, Bundle bundle) {
        super(activity);
        mActivity = activity;
        // Looked up by name, so the activity's root content frame is found whatever layout the
        // activity set.
        frameLayout = (FrameLayout) mActivity.findViewById(this.getResources().getIdentifier("content", "id", "android"));
        // 获取参数
        mMoney = bundle.getFloat("KEY_MONEY");
        mProductName = bundle.getString("KEY_PRDUCTNAME");
        mExtInfo = bundle.getString("KEY_EXTINFO");
        mServerId = bundle.getString("KEY_SERVERID");
        mRoleId = bundle.getString("KEY_ROLEID");
        mRoleName = bundle.getString("KEY_ROLENAME");
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
        }
        mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Configuration must come before loadUrl so the JavaScript bridge and both clients are in
        // place for the first page.
        initView();

        String url = genUrl();
        try {
            // The debug check is wrapped so that an exception from reading the SDK settings is
            // only logged and never stops the page from loading.
            if (SdkManager.defaultSDK().getBoRanSdkSetting().isDEBUG()) {
                Log.i(SdkManager.DaldaRaSdkTag, "url：" + url);
            }
        } catch (Exception e) {
            Log.i(SdkManager.DaldaRaSdkTag, "支付页面检查DEBUG：" + e.getMessage());
        }

        loadUrl(url);

    }

    /**
     * 方法名：initView
     * 功能：初始化布局
     *
     */
    private void initView() {
        // 创建布局
        configWebView();
    }

    /**
     * 方法名：configWebView
     * 功能：配置WebView
     *
     */
    private void configWebView() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = this.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);// 用来设置WebView是否使用wide视窗，对于移动设备来说就是使用viewport
        webSettings.setAllowFileAccess(true);// 设置WebView是否使用file协议，默认值是true
        webSettings.setJavaScriptEnabled(true);// 设置WebView是否使用JavaScript脚本
        webSettings.setBuiltInZoomControls(false);// 设置WebView是否使用它内置的变焦机制，也就是缩放控制是内置的还是屏幕上显示，默认值是false，这意味着默认使用的是屏幕上显示缩放控制
        // No caching, plus clearing the cache, history and form data, makes each payment session
        // start without pages, back stack or input left from a previous one.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        // Key events reach the OnKeyListener only while the view has focus, so this is what lets
        // the back key be intercepted.
        requestFocus();
        this.clearCache(true);
        this.clearHistory();
        this.clearFormData();

        // -----设置ChromeClient-----
        WebChromeClient webChromeClient = new BoRanWebChromeClient(mActivity);
        this.setWebChromeClient(webChromeClient);

        // -----设置WebViewClient-----
        BoRanWebViewClient client = new BoRanWebViewClient(mActivity, false, false);
        this.setWebViewClient(client);

        // 断点续传,下载文件
        this.setDownloadListener(new BoRanWebViewDownLoadListener(mActivity));

        // -----设置KeyListener-----
        this.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the back key's ACTION_DOWN is consumed and handled; the matching ACTION_UP
                // and all other keys return false and propagate normally.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        backDown();
                        return true;
                    }
                }

                return false;
            }
        });
        // The web client decides when to call these; hiding removes the first view tagged "layout"
        // from the content frame.
        client.setShadeInter(new BoRanWebViewClient.ShadeInter() {
            @Override
            public void showShade() {
                addShade();
            }

            @Override
            public void hideShade() {
                View view = frameLayout.findViewWithTag("layout");
                if (view != null) frameLayout.removeView(view);
            }
        });
        // The page reaches these methods as window.appAndroidJS; only the methods marked
        // @JavascriptInterface are exposed to it.
        addJavascriptInterface(new JSInterfaceObj(), "appAndroidJS");
    }

    /**
     * Bridge calls arrive on a WebView background thread, so most methods post their work to
     * mHandler or to the main looper before touching views or finishing the activity.
     */
    class JSInterfaceObj {
        @JavascriptInterface
        public void payCancel(){
            // Same cancel report as the entry dialog: code 221 with the localized cancel text,
            // then the activity finishes.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SdkManager.defaultSDK().getOnPayListener().callBack(221, mActivity.getResources().getString
                            (UtilResources.getStringId("ll_pay_cancel")));
                    // finish activity
                    mActivity.finish();
                }
            });
        }

        @JavascriptInterface
        public void paySuccess(final String orderNum){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBackSuccess(orderNum);
                }
            });
        }

        @JavascriptInterface
        public void haveWeChat(){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The page's haveWeChat function receives 1 when the named package is
                    // installed and 2 when it is not.
                    boolean hasWeChat = checkApkExist(mActivity, "com.tencent.mm");
                    String url = "javascript: haveWeChat(" + (hasWeChat ? 1 : 2) + ")";
                    loadUrl(url);
                }
            });
        }

        @JavascriptInterface
        public void androidAliPay(String orderId, String description, String extraData) {
            // Runs directly on the bridge thread; only result code 1 reaches callBackSuccess, and
            // any other code is ignored, leaving the page open.
            new Alipay(mActivity).doAlipay(orderId, description, extraData, 2,
                    new PayPlatformCallBackListener() {
                        @Override
                        public void callBack(int code, String orderCode) {
                            if (code == 1) {
                                callBackSuccess(orderCode);
                            }
                        }
                    });

        }

        @JavascriptInterface
        public void webGoBack(){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Goes back only when history exists, so with an empty back stack nothing
                    // happens.
                    if (canGoBack())
                    PayWebView.super.goBack();
                }
            });
        }

        @JavascriptInterface
        public void copyText(final String content) {

            // A main-looper handler is built on each call, so the clipboard write and the toast
            // run on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The clip gets a null label and carries plain text only.
                    mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, content));
                    Toast.makeText(mActivity, "内容复制成功", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @JavascriptInterface
        public void bindIdentify() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BindIdentifyDialog dialog = new BindIdentifyDialog(mActivity);
                    dialog.show();
                }
            });

        }

        @JavascriptInterface
        public void onSetDouYinUserID(String userId) {
            Log.e("wzc", "onSetDouYinUserID:" + userId);
            // This and the next three methods do not post to a handler. Each wraps the page's
            // string in a local broadcast with its own action and extra key, for receivers
            // registered elsewhere in the app.
            Intent intent = new Intent("daldara_set_userid");
            intent.putExtra("userid", userId);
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

        @JavascriptInterface
        public void onCommonPay(String jsonData) {
            Log.e("wzc", "onDouYinPayEvent:" + jsonData);
            // Uses the same "pay" extra key as the previous method but a different action, so
            // receivers tell them apart by action.
            Intent intent = new Intent("daldara_common_pay");
            intent.putExtra("pay", jsonData);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * On the page whose URL contains "_6lyx_init_home" it asks the page to close itself through
     * closePayNative; elsewhere it steps back in history. Either way the overlay is removed 300 ms
     * later. A null getUrl() throws into the catch, which only logs.
     */
    private void backDown() {

        try {
            if (getUrl().contains("_6lyx_init_home")) {
                loadUrl("javascript: closePayNative()");
            } else {
                goBack();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeShade();
                }
            },300);
        } catch (Exception e) {
            Log.i(SdkManager.DaldaRaSdkTag, "判断官方地址失败：" + e.getMessage());
        }
    }

    /**
     * Builds the waiting overlay: a centered spinner, a hint line and a return button that
     * finishes the activity through close(). The tag "layout" is how hideShade and removeShade
     * find it; each call adds one more overlay.
     */
    private void addShade() {
        LinearLayout shade = new LinearLayout(mActivity.getApplicationContext());
        shade.setGravity(Gravity.CENTER);
        shade.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shade.setTag("layout");
        shade.setBackgroundResource(UtilResources.getColorId("br_white"));
        shade.setOrientation(LinearLayout.VERTICAL);
        ProgressBar progressBar = new ProgressBar(mActivity);
        progressBar.setIndeterminateDrawable(
                mActivity.getResources().getDrawable(UtilResources.getAnimId("ll_common_progress")));
        // 50 dp square; at density 2.0 dipToPx returns 100 px.
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(dipToPx(mActivity, 50), dipToPx(mActivity, 50)));

        TextView tipView = new TextView(mActivity);
        tipView.setText("请等待，支付完成，将自动跳转！！！");
        tipView.setTextColor(mActivity.getResources().getColor(UtilResources.getColorId("br_black")));
        tipView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tipView.setPadding(0, 20, 0, 0);
        TextView backView = new TextView(mActivity);
        backView.setTextColor(mActivity.getResources().getColor(UtilResources.getColorId("br_white")));
        backView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dipToPx(mActivity, 200), dipToPx(mActivity, 40));
        // Puts 20 dp above and 40 dp below the return button.
        layoutParams.setMargins(0, dipToPx(mActivity, 20), 0, dipToPx(mActivity, 40));
        backView.setText("返回游戏");
        backView.setBackgroundResource(UtilResources.getColorId("br_main_color"));

        tipView.setTextColor(mActivity.getResources().getColor(UtilResources.getColorId("br_black")));
        backView.setLayoutParams(layoutParams);
        shade.addView(progressBar);
        shade.addView(tipView);
        shade.addView(backView);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        frameLayout.addView(shade);
    }

    /**
     * Converts dp to pixels with the display density and truncates toward zero: 50 dp at density
     * 1.5 gives 75, and 0.5 dp gives 0.75, then 0.
     */
    public static int dipToPx(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Same conversion for sp, which also applies the user's font scale.
     */
    public static int spToPx(Context context, float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Removes only the first view found with the tag, so one call clears one overlay.
     */
    private void removeShade(){
        View view = frameLayout.findViewWithTag("layout");
        if (view != null)
            frameLayout.removeView(view);
    }

    /**
     * 方法名：genUrl
     * 功能：生成支付url
     *
     * @return 返回：url
     */
    private String genUrl() {
        //生成支付地址，如果token为空洞时，应该提示用户重新登录
        if (TextUtils.isEmpty(LoginDataContainer.getInstance().getUserToken())) {
            // The toast is the only sign of a missing token; the empty string returned becomes the
            // URL the constructor loads.
            Utils.getInstance().toast(mActivity, "没有登录");
            return "";
        }

        // Starts from the shared SDK parameter map and adds the order fields; the amount goes
        // through String.valueOf(float), so 12.34f is sent as "12.34" and 10000f as "10000.0".
        Map<String, String> params = new NewFetchSdkUrlParams(mActivity).fetchParams(null);
        params.put("serverId", mServerId);
        params.put("orderMoney", String.valueOf(mMoney));
        params.put("roleId", mRoleId);
        params.put("roleName", mRoleName);
        params.put("product", mProductName);
        params.put("extInfo", mExtInfo);
        params.put("account", SdkManager.payData.getAccount());
        // The base URL comes from LoginDataContainer; SdkUrl.genParamsStr turns the map into the
        // query string using the given key.
        return LoginDataContainer.getInstance().getPayWebViewUrl() + "?" + SdkUrl.genParamsStr(params, "YOUR_PAY_SIGN_KEY");
    }

    /**
     * 方法名：close
     * 功能：切换到主线程关闭支付activity
     *
     */
    public void close() {
        // Posting through mHandler lets the overlay button or another thread request the finish;
        // it runs on the looper of the thread that built this view.
        mHandler.post(new Runnable() {
            public void run() {

                mActivity.finish();
            }
        });
    }


    // 支付成功回调
    private void callBackSuccess(String extraData) {

        // Code 223 with the order string goes to the pay listener before the activity finishes.
        // This runs on the caller's thread: mHandler's thread for paySuccess, or the Alipay
        // listener's thread.
        SdkManager.defaultSDK().getOnPayListener().callBack(223, extraData);
        // finish activity
        mActivity.finish();

    }

    //判断软件是否安装
    private boolean checkApkExist(Context context, String packageName) {
        // getApplicationInfo throws NameNotFoundException for a package that is not installed,
        // which maps to false; null or empty names return false without a lookup.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


}

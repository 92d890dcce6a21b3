/*
 * Shows the shop page in a WebView and gives its script a small "androidGame" bridge.
 * configWebView sets up the view before loadUrl. A WebViewClient records the URL of each page as
 * it starts loading. scToken compares that URL's scheme and authority with the shop URL from the
 * constructor before returning the token. Page script can also report an identity failure to the
 * shop listener or go back, with scBack and the Back key both stepping back in history or
 * finishing the activity.
 */
package com.daldara.game.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.view.web.BoRanWebChromeClient;
import com.daldara.game.sdk.view.web.BoRanWebViewClient;
import com.daldara.game.sdk.view.web.BoRanWebViewDownLoadListener;

/**
 * 商城
 */
public class ShopWebView extends WebView {
    private Activity mActivity;
    private String mUrl;
    private String mToken;
    private volatile String mPageUrl; // the page in the view, whose script may ask for the token
    private BoRanWebChromeClient mBoRanWebChromeClient;


    public ShopWebView(Activity activity, String url, String token) {
        super(activity);
        this.mActivity = activity;
        this.mUrl = url;
        this.mToken = token;
        initView();
    }


    private void initView() {
        configWebView();
        loadUrl(mUrl);
    }


    private void configWebView() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        mBoRanWebChromeClient = new BoRanWebChromeClient(mActivity);
        setWebChromeClient(mBoRanWebChromeClient);
        setWebViewClient(new WebViewClient() {
            //加载开始
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载
                return true;// 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
            }
        });
        // Records each starting page in mPageUrl, which scToken reads from the script thread.
        setWebViewClient(new BoRanWebViewClient(mActivity, true, true) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mPageUrl = url;
            }
        });
        setDownloadListener(new BoRanWebViewDownLoadListener(mActivity));
        // 监听
        setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back goes back one page while history exists and finishes the activity on the
                // first page; the key-down is consumed either way.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (canGoBack()) {
                        goBack();
                    } else {
                        mActivity.finish();
                    }
                    return true;
                }
                return false;
            }
        });

        requestFocus();
        clearCache(true);
        clearHistory();
        clearFormData();
        // Page script reaches JSInterfaceObj as window.androidGame.
        addJavascriptInterface(new JSInterfaceObj(), "androidGame");
    }


    /**
     * The hosting activity must call this from its own onActivityResult; results are dropped if
     * the chrome client is missing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mBoRanWebChromeClient != null) {
            mBoRanWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    class JSInterfaceObj {

        /**
         * Returns the token only when the loading page has the same scheme and authority (host,
         * port, user info) as mUrl, else "". The same host over another scheme, or any other host,
         * gets the empty string. Before any page starts, String.valueOf yields "null", which
         * parses with no scheme and so matches only a shop URL without one.
         */
        @JavascriptInterface
        public String scToken() {
            // Only a page of the shop's own origin gets the token.
            Uri page = Uri.parse(String.valueOf(mPageUrl)), shop = Uri.parse(mUrl);
            return TextUtils.equals(page.getScheme(), shop.getScheme())
                    && TextUtils.equals(page.getAuthority(), shop.getAuthority()) ? mToken : "";
        }

        @JavascriptInterface
        public void scLogin() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SdkManager.defaultSDK().getOnShopListener().callBack(200, "身份信息验证失败！");
                    mActivity.finish();
                }
            });
        }

        @JavascriptInterface
        public void scBack() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (canGoBack()) {
                        goBack();
                    } else {
                        mActivity.finish();
                    }
                }
            });

        }
    }

}

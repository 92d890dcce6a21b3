/*
 * Shows a URL in a full-screen WebView dialog. The key listener turns back presses into
 * page-history steps while any remain; once none are left it returns false, and the dialog's own
 * back handling closes it.
 */
package com.cytania.game;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A full-screen web page; back goes back in the page's history, then closes.
 */
public class CommonWebViewDialog extends Dialog {

    public CommonWebViewDialog(Activity activity, String url) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        setContentView(webView);
        setOnKeyListener((dialog, keyCode, event) -> {
            // Checked on key-down only, so one press moves back exactly one page.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        });
    }
}

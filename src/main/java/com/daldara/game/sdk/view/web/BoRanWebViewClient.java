/*
 * Decides where navigation goes. http and https URLs load in the WebView itself; any other URL is
 * sent to an ACTION_VIEW Intent, and the shade is shown once that starts. Page start and finish
 * can show and dismiss a progress dialog. Finish can also hide the shade, so the shade covers the
 * page from the launch of an outside app until a page next finishes.
 */
package com.daldara.game.sdk.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.util.Utils;

/**
 * http(s) pages stay in the view; other schemes (payment apps) open through an Intent, and the
 * shade is shown over the page while the user is away.
 */
public class BoRanWebViewClient extends WebViewClient {

    private final Activity activity;
    private final boolean showLoading;
    private final boolean hideShadeOnPageFinished;
    /**
     * Optional; while it is null, no shade calls are made.
     */
    private ShadeInter shadeInter;

    public interface ShadeInter {
        void showShade();

        void hideShade();
    }

    /**
     * showLoading: a waiting dialog while a page loads; hideShadeOnPageFinished: a page that
     * finishes loading takes the shade away.
     */
    public BoRanWebViewClient(Activity activity, boolean showLoading, boolean hideShadeOnPageFinished) {
        this.activity = activity;
        this.showLoading = showLoading;
        this.hideShadeOnPageFinished = hideShadeOnPageFinished;
    }

    public void setShadeInter(ShadeInter shadeInter) {
        this.shadeInter = shadeInter;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            // If no app handles the URL, control goes to the catch, which logs and shows a toast.
            // Returning true on both paths stops the WebView from trying to load the non-web
            // scheme itself.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            if (shadeInter != null) {
                shadeInter.showShade();
            }
        } catch (ActivityNotFoundException e) {
            Log.w(SdkManager.DaldaRaSdkTag, "no app for " + url);
            Utils.getInstance().toast(activity, "未安装对应的应用");
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (showLoading) {
            Utils.getInstance().showProgress(activity, "加载中...");
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (showLoading) {
            Utils.getInstance().dismissProgress();
        }
        // When hideShadeOnPageFinished is false, this client never hides the shade.
        if (hideShadeOnPageFinished && shadeInter != null) {
            shadeInter.hideShade();
        }
    }
}

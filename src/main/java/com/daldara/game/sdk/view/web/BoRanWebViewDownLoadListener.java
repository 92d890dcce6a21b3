/*
 * Hands each download a page starts to whatever app handles ACTION_VIEW for its URL. The user
 * agent, disposition, MIME type and size are not passed on, so the receiving app fetches the URL
 * on its own.
 */
package com.daldara.game.sdk.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.daldara.game.sdk.util.Utils;

/**
 * A download from a page opens in the browser.
 */
public class BoRanWebViewDownLoadListener implements DownloadListener {

    private final Activity activity;

    public BoRanWebViewDownLoadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no activity can open the URL, a toast is shown instead of letting the exception
            // escape.
            Utils.getInstance().toast(activity, "没有可用的浏览器");
        }
    }
}

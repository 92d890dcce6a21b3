/*
 * Connects a page's file input to a system chooser activity. onShowFileChooser keeps the page's
 * callback and starts the chooser for result. The host activity must forward its onActivityResult
 * here so the picked URIs, or null on cancel, reach the page. At most one callback is pending at a
 * time.
 */
package com.daldara.game.sdk.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Lets a page pick a file: the chooser's answer comes back through onActivityResult.
 */
public class BoRanWebChromeClient extends WebChromeClient {

    public static final int FILE_CHOOSER_REQUEST = 0x1101;
    private final Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public BoRanWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // A request still pending is answered with null before it is replaced, so the earlier page
        // is not left waiting forever.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
        } catch (ActivityNotFoundException e) {
            // No app can pick files, so the request is cancelled at once; returning true still
            // tells WebView the request was handled.
            filePathCallback = null;
            callback.onReceiveValue(null);
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST && filePathCallback != null) {
            filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
    }
}

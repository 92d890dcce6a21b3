/*
 * Fixed-size dialog that shows the user agreement page in a WebView, loading the address held by
 * InitDataContainer, and closes when the cancel icon is tapped.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.InitDataContainer;

public class UserClauseDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private WebView clauseWebView;
    private ImageView ivCancel;

    public UserClauseDialog(Activity context) {
        // The style is looked up by name through UtilResources; because initViews runs here, the
        // page starts loading before show is called.
        super(context, UtilResources.getStyleId("ll_dialog_login"));
        mActivity = context;
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }

    private void initViews() {
        setContentView(View.inflate(mActivity,
                UtilResources.getLayoutId("br_clause_web_view"), null));
        // The changed attributes take effect only once they are written back with setAttributes.
        // The 400 and 380 values go through UtilDPI.dip2px first.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = UtilDPI.dip2px(mActivity, 400);
        attributes.height = UtilDPI.dip2px(mActivity, 380);
        getWindow().setAttributes(attributes);
        ivCancel = (ImageView)findViewById(UtilResources.getId("br_cancel"));
        ivCancel.setOnClickListener(this);
        clauseWebView = (WebView)findViewById(UtilResources.getId("br_clause_web_view"));
        clauseWebView.loadUrl(InitDataContainer.getInstance().getUserClauseUrl());
    }

    @Override
    public void onClick(View v) {
        if(v == ivCancel){
            // cancel closes the dialog and, unlike dismiss, also notifies any cancel listener set
            // on it.
            this.cancel();
        }
    }
}

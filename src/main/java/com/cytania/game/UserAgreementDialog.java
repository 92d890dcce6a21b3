/*
 * Builds the agreement screen by hand: a title, the clause page in a WebView that fills the free
 * height, and a row of two equal buttons. Agreeing saves the choice through Utils, closes the
 * dialog and reports. Disagreeing only reports and leaves the dialog open, so the listener decides
 * what follows.
 */
package com.cytania.game;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The user agreement on first start: the clause page with agree and disagree. Agree stores the
 * agreement and reports 1; disagree reports 2.
 */
public class UserAgreementDialog extends Dialog {

    /**
     * Receives 1 after agreement or 2 after refusal.
     */
    public interface AgreementDialogInter {
        void onAgreementResult(int dialogState);
    }

    private AgreementDialogInter agreementDialogInter;

    public UserAgreementDialog(Activity activity, String url) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Not cancelable, so neither back nor an outside tap can close it without an answer.
        setCancelable(false);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(activity);
        title.setText("用户协议与隐私政策");
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        WebView webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        // Height 0 with weight 1 gives the page all the height left after the title and the
        // buttons.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(activity);
        Button disagree = new Button(activity);
        disagree.setText("不同意");
        // The dialog stays shown here; closing it is left to the listener.
        disagree.setOnClickListener(v -> report(2));
        Button agree = new Button(activity);
        agree.setText("同意");
        agree.setOnClickListener(v -> {
            // The choice is saved before the listener runs, so the listener already sees
            // getAgreementResult as true.
            Utils.setAgreementResult(activity, true);
            dismiss();
            report(1);
        });
        buttons.addView(disagree, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(agree, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public void setAgreementDialogInter(AgreementDialogInter agreementDialogInter) {
        this.agreementDialogInter = agreementDialogInter;
    }

    /**
     * With no listener set, the result is dropped silently.
     */
    private void report(int state) {
        if (agreementDialogInter != null) {
            agreementDialogInter.onAgreementResult(state);
        }
    }
}

/*
 * Builds its layout in code, under the shared SDK dialog style: a horizontal row with a spinner
 * followed by a text label, padded 16 dp on each side. setText changes only the label, so the same
 * dialog can show different messages.
 */
package com.daldara.game.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;

/**
 * A spinner and a line of text while a request runs.
 */
public class WaitingDialog extends Dialog {

    private final TextView textView;

    public WaitingDialog(Context context) {
        super(context, UtilResources.getStyleId("ll_dialog_login"));
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = UtilDPI.dip2px(context, 16);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        // Left padding only, so the label sits one padding width to the right of the spinner.
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);
        setContentView(layout);
        // Touches outside the dialog don't close it; the back key still can, because the dialog
        // stays cancelable.
        setCanceledOnTouchOutside(false);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}

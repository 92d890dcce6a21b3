package com.daldara.game.sdk.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that holds the SDK's screens.
 */
public class SdkDialog extends Dialog {

    public SdkDialog(Context context, int theme) {
        super(context, theme);
    }
}

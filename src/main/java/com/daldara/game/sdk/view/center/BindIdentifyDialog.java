/*
 * Builds an SDK dialog around a BindIdentifyView that gets the user token and account from the
 * login singleton, and the view's callback closes the dialog.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.widget.SdkDialog;

/**
 * Identity binding for the logged-in user; closes once bound.
 */
public class BindIdentifyDialog extends SdkDialog {

    public BindIdentifyDialog(Activity activity) {
        super(activity, UtilResources.getStyleId("ll_dialog_login"));
        LoginDataContainer user = LoginDataContainer.getInstance();
        // The lambda ignores the value it is given, so any result the view reports dismisses the
        // dialog.
        setContentView(new BindIdentifyView(activity, user.getUserToken(), which -> dismiss(), user.getAccount()));
    }
}

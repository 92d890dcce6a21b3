/*
 * Runs the SDK's own screens in one activity. onCreate reads the KEY_POSITION extra and picks a
 * screen: a login or coin-pay dialog shown over the activity, or a web page set as its content.
 * Any other value finishes the activity. Web pages go through showWebView, which keeps them in
 * webView so that onActivityResult can pass results back to the common or shop page.
 */
package com.daldara.game.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.view.CommonWebView;
import com.daldara.game.sdk.view.ShopWebView;
import com.daldara.game.sdk.view.center.LoginHomeDialog;
import com.daldara.game.sdk.view.pay.PayGameUserEnterView;
import com.daldara.game.sdk.view.pay.PayWebView;
import com.daldara.game.sdk.widget.SdkDialog;

/**
 * The SDK's own screens, chosen by the int extra KEY_POSITION.
 */
public class SDKActivity extends Activity {

    public static final String KEY_POSITION = "KEY_POSITION";
    /**
     * Extra names read by the cases below; getStringExtra gives null when one is absent.
     */
    public static final String KEY_WEB_URL = "intent_key_web_view_url";
    public static final String KEY_ACCOUNT = "intent_key_account";
    public static final String KEY_USER_ID = "intent_key_user_id";
    public static final String KEY_TOKEN = "intent_key_token";
    /**
     * These must differ from PayWebView.PAY_COIN and PAY_GAME, because all five are case labels of
     * one switch.
     */
    public static final int LOGIN = 3;
    public static final int WEB = 4;
    public static final int SHOP = 5;

    /**
     * Set only by showWebView; it stays null for the two dialog cases, so they get no activity
     * results.
     */
    private View webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any content is added, which is why it runs before showWebView can call
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // A missing extra reads as 0, so it finishes the activity unless a pay constant is 0.
        switch (intent.getIntExtra(KEY_POSITION, 0)) {
            case LOGIN:
                // The dialog sits over the activity's empty window.
                new LoginHomeDialog(this, false, intent.getStringExtra(KEY_ACCOUNT), intent.getStringExtra(KEY_USER_ID)).show();
                break;
            case PayWebView.PAY_COIN:
                SdkDialog dialog = new SdkDialog(this, UtilResources.getStyleId("ll_dialog_login"));
                // The pay view gets the dialog that holds it and every extra of the intent.
                dialog.setContentView(new PayGameUserEnterView(this, dialog, intent.getExtras()));
                dialog.show();
                break;
            case PayWebView.PAY_GAME:
                showWebView(new PayWebView(this, intent.getExtras()));
                break;
            case WEB:
                showWebView(new CommonWebView(this, intent.getStringExtra(KEY_WEB_URL)));
                break;
            case SHOP:
                showWebView(new ShopWebView(this, intent.getStringExtra(KEY_WEB_URL), intent.getStringExtra(KEY_TOKEN)));
                break;
            default:
                // An unknown position closes the activity at once.
                finish();
                break;
        }
    }

    /**
     * The view must be stored before the page can start a chooser, so that its result finds the
     * view.
     */
    private void showWebView(View view) {
        webView = view;
        setContentView(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pages' file chooser: the web views that have one take its answer.
        if (webView instanceof CommonWebView) {
            ((CommonWebView) webView).onActivityResult(requestCode, resultCode, data);
        } else if (webView instanceof ShopWebView) {
            ((ShopWebView) webView).onActivityResult(requestCode, resultCode, data);
        }
    }
}

/*
 * Finishes a successful login. onComplete encodes the password, unless it is empty, with the
 * device id, and stores the user in UserCookies. It then replaces the account's history row and
 * builds a JSON message of the user's fields, which it hands to the listener. The one shared
 * instance holds no state, so calls don't affect each other.
 */
package com.daldara.game.sdk.task.liulian;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a successful login: the user in UserCookies and the login history, the password encoded
 * with the device id; then hands on the JSON that the game's login listener receives.
 */
public class LoginComplete {

    private static final LoginComplete INSTANCE = new LoginComplete();

    public interface OnHandleCompleteListener {
        void onHandleComplete(String msg);
    }

    public static LoginComplete getInstance() {
        return INSTANCE;
    }

    /**
     * Runs on the caller's thread, and the history save uses SQLite there.
     */
    public void onComplete(Activity activity, LoginData data, boolean isVisitor, OnHandleCompleteListener listener) {
        // An empty or null password is stored as "" and is not encoded.
        String password = TextUtils.isEmpty(data.getPassword()) ? ""
                : new MD5Encode().authEncode(data.getPassword(), Utils.getInstance().getDeviceId(activity));
        UserCookies.getInstance(activity).saveUserInfo(data.getUserId(), data.getAccount(), password, isVisitor, true);
        // A failed history save is only logged, so the login still completes and the listener is
        // still called.
        try {
            new LoginHistoryService(activity).save(new LoginHistory(data.getAccount(), password, data.getUserId(),
                    data.getGameName(), String.valueOf(System.currentTimeMillis())));
        } catch (RuntimeException e) {
            Log.e(SdkManager.DaldaRaSdkTag, "login history not saved", e);
        }
        // The token and isBindPhone go only into this message, not into storage.
        JSONObject msg = new JSONObject();
        try {
            msg.put("userId", data.getUserId());
            msg.put("account", data.getAccount());
            msg.put("token", data.getToken());
            msg.put("gameName", data.getGameName());
            msg.put("isBindPhone", data.isBindPhone());
        } catch (JSONException e) {
            Log.e(SdkManager.DaldaRaSdkTag, "login message", e);
        }
        // Called even when a put failed, with the fields added before the failure.
        listener.onHandleComplete(msg.toString());
    }
}

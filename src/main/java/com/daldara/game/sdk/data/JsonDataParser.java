/*
 * Turns the JSON text of the init response into a UserInitRes. Status and msg are always read, and
 * the other fields are read only when the result reports success. Malformed JSON is printed and
 * yields null, so callers must check for null before use.
 */
package com.daldara.game.sdk.data;

import com.daldara.game.sdk.data.bean.UserInitRes;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonDataParser {
	
	public static UserInitRes userInitInfoParser(String result) {
		JSONObject temp = null;
		UserInitRes res = null;
		try {
			temp = new JSONObject(result);
			// A missing status key becomes -1.
			res = new UserInitRes(temp.optInt("status", -1), temp.optString("msg"));
			if (res.isSuccess()) {
				res.setGameName(temp.optString("gameName"));
				// loginMode and floatingMode fall back to 1 when absent. optString without a
				// fallback gives an empty string for an absent key.
				res.setLoginMode(temp.optInt("loginMode", 1));
				res.setFloatingMode(temp.optInt("floatingMode", 1));
				res.setSplash_p(temp.optString("splash_p"));
				res.setSplash_h(temp.optString("splash_h"));
				res.setForgotPwdUrl(temp.optString("forgotPwdUrl"));
				res.setLoginFbTips(temp.optString("loginFbTips"));
				res.setBulletinUrl(temp.optString("bulletinUrl"));
				res.setSdkTitle(temp.optString("sdkTitle"));
				res.setUserClauseUrl(temp.optString("userClauseUrl"));
				res.setSimulatorRegister(temp.optString("simulatorRegister"));
				// An absent key leaves its field at 0 or null and the others are still read.
				try { //以下字段可能不存在，忽略异常
					res.setAppGameUrl(temp.optString("appGameUrl"));
					res.setForceUpdate(temp.optInt("forceUpdate"));
					res.setVersionCode(temp.optInt("gameVersion"));
					// These three pass null as the fallback, so an absent key leaves the field
					// null rather than empty.
					res.setPackageUrl(temp.optString("packageUrl", null));
					res.setDescribe(temp.optString("describe", null));
					res.setShopUrl(temp.optString("shopUrl", null));

				}catch (Exception e){}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
}

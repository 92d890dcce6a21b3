package com.daldara.game.sdk.data;

import com.daldara.game.sdk.data.bean.UserInitRes;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonDataParser {
	
	/**
	 * Returns null when result is not valid JSON. A missing status becomes -1. The other fields
	 * are read only when the response reports success.
	 */
	public static UserInitRes userInitInfoParser(String result) {
		JSONObject temp = null;
		UserInitRes res = null;
		try {
			temp = new JSONObject(result);
			res = new UserInitRes(temp.optInt("status", -1), temp.optString("msg"));
			if (res.isSuccess()) {
				res.setGameName(temp.optString("gameName"));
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
				// getInt and getString throw on a missing key, so the first absent key skips the
				// rest. For example, with gameVersion absent, forceUpdate is set but versionCode,
				// packageUrl, describe and shopUrl keep their defaults.
				try { //以下字段可能不存在，忽略异常
					res.setAppGameUrl(temp.optString("appGameUrl"));
					res.setForceUpdate(temp.getInt("forceUpdate"));
					res.setVersionCode(temp.getInt("gameVersion"));
					res.setPackageUrl(temp.getString("packageUrl"));
					res.setDescribe(temp.getString("describe"));
					res.setShopUrl(temp.getString("shopUrl"));

				}catch (Exception e){}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
}

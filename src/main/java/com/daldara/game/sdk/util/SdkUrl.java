/*
 * Builds SDK request URLs and signed query strings. getNewUserUrl and getNewPayUrl prepend the
 * account or billing domain, picked by the DEBUG flag, to one of the path constants. genParamsStr
 * turns a parameter map into a URL-encoded query and appends a sign that getSign produces from the
 * same map plus a secret key.
 */
package com.daldara.game.sdk.util;

import android.net.Uri;

import com.daldara.game.common.util.Md5;

import java.util.Map;
import java.util.TreeMap;

public class SdkUrl {

	public static boolean DEBUG = false;

	public static String NEW_USER_DOMAIN = "https://account-api.example";
	public static String NEW_USER_DOMAIN_TEST = "https://account-api.example";
	public static String NEW_PAY_DOMAIN = "https://billing-api.example";
	public static String NEW_PAY_DOMAIN_TEST = "https://billing-api.example";

	public static final String USER_INIT = "/init";
	public static final String USER_REGISTER_AUTO = "/register/auto";
	public static final String USER_LOGIN_USER_NAME = "/register/user_name";
	public static final String USER_LOGIN_GET_PHONE = "/register/get_phone";
	public static final String USER_LOGIN_AUTH_PHONE = "/register/auth_phone";
	public static final String USER_LOGIN = "/login";
	public static final String USER_PLATFORM_LOGIN = "/platform/login";
	public static final String THIRD_PHONE_USER_LOGIN = "/register/phone";

	public static final String USER_BIND_PHONE_GET_CODE = "/user/bind_phone/get_code";
	public static final String USER_BIND_PHONE_AUTH_CODE = "/user/bind_phone/auth";

	public static final String USER_ADULT_CHECK_AGE = "/user/check/age_type";
	public static final String USER_ADULT_SEND_AGE = "/user/send/age_type";
	public static final String USER_GAME_ROLE = "/game/role";
	public static final String USER_BIND_IDENTIFY = "/user/bind_identify";

	public static final String PAY_INIT = "/game/init";


	public static String getNewUserUrl(String path){
		return (DEBUG ? NEW_USER_DOMAIN_TEST : NEW_USER_DOMAIN) + path;
	}

	public static String getNewPayUrl(String path){
		return (DEBUG ? NEW_PAY_DOMAIN_TEST : NEW_PAY_DOMAIN) + path;
	}

	/**
	 * Pairs follow the iteration order of the given map and values are URI-encoded, while the sign
	 * is computed over sorted, unencoded values. An empty map yields only "&sign=" followed by the
	 * hash.
	 */
	public static String genParamsStr(Map<String, String> map, String key){
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (isFirst) {
				sb.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue()));
				isFirst = false;
			} else {
				sb.append("&").append(entry.getKey()).append("=").append(Uri.encode(entry.getValue()));
			}
		}
		sb.append("&sign=").append(getSign(map, key));
		return sb.toString();
	}

	public static String getSign(Map<String, String> object, String key) {
		// Sorting by key makes the sign independent of the caller's map order. For {b=2, a=1} with
		// key k, the hashed text is a=1&b=2&key=k. A "key" entry already in the input map is
		// overwritten by the key argument.
		TreeMap<String, String> signMap = new TreeMap<>();
		signMap.putAll(object);
		signMap.put("key", key);
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		for (Map.Entry<String, String> entry : signMap.entrySet()) {
			if (isFirst) {
				sb.append(entry.getKey()).append("=").append(entry.getValue());
				isFirst = false;
			} else {
				sb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		return Md5.MD5(sb.toString());
	}
}

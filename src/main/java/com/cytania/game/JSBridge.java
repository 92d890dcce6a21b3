/*
 * Static entry points that the game's JavaScript layer calls, several of which call back into the
 * script through ConchJNI.RunJS. UI work is posted to m_Handler so it runs on the main looper,
 * while postLogin does blocking HTTP and is started on its own thread. mMainActivity must be
 * assigned before any method that uses it, and isSimulator must receive a URL before postLogin can
 * reach a server through mr_url. Login, role reporting, payment and age checks turn script JSON
 * into SdkManager calls and react to numeric callback codes; the rest forward events to analytics
 * helpers or resolve a device id that getIMEI caches in the uuid preferences file.
 */
package com.cytania.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.MRNative.game.R;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SDKCallbackListenerNullException;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.util.data.ThirdUser;
import com.daldara.game.sdk.util.emulator.EmulatorCheckUtil;
import com.tencent.tersafe2.TP2Sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import layaair.game.browser.ConchJNI;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSBridge {
    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread whatever
     * thread the bridge was called from.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());
    /**
     * Shared Context, SDK host and toast target; methods that dereference it throw
     * NullPointerException until it is assigned.
     */
    public static MainActivity mMainActivity=null;

    /**
     * The second log line runs immediately on the calling thread, so it usually appears before the
     * posted percent log.
     */
    public static void loading(final int percent)
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("percent",percent+"=========-loading------yyyddww-");
            }
        });
        Log.e("0","=========-loading------yyyddww-");
    }

    /**
     * Reads each tip into a String array on the main thread; if an element cannot be read, the
     * JSONException is printed and the rest of the array is left unset.
     */
    public static void setTips(final JSONArray tipArr)
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] arr = new String[tipArr.length()];
                    for (int i = 0; i < tipArr.length(); i++) {
                        arr[i] = tipArr.getString(i);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public static void showTextInfo(final boolean bShow)
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
    public static void setFontColor(final String strColor)
    {

    }
    public static void bgColor(final String strColor)
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
    /**
     * The third argument is an int plus a String, so Java concatenates them: accid 12 and roleid
     * "7" give "127". A missing key or a non-integer accid or world is logged and the SDK call is
     * skipped.
     */
    public static void MTPLogin(String data){
        try {
            JSONObject obj = new JSONObject(data);
            TP2Sdk.onUserLogin(obj.getInt("accid"), obj.getInt("world"),obj.getInt("accid")+obj.getString("roleid"),obj.getString("roleid"));
        } catch (JSONException e) {
            Log.e("0","=========-MTPLogin-------== "+e);
        }
    }
    public static void openReLogin(final String strInfo)
    {

    }
    /**
     * Only the exact string "1" yields true; null or any other value gives false.
     */
    public static void returnFromBackground(String strValue){
        mMainActivity.setReLogin("1".equals(strValue));
    }
    /**
     * Reports the emulator verdict to the script as one slash-joined argument, verdict/device
     * id/pack date, and stores the login URL for postLogin. The return value is false whatever the
     * verdict; the script sees the verdict only through getAppIMEI. A null strUrl throws after
     * both RunJS calls have already run.
     */
    public static boolean isSimulator(String strUrl) {
        // True when either check reports an emulator.
        final boolean isEm = (EmulatorCheckUtil.getSingleInstance().readSysProperty(mMainActivity,null)||Utils.checkIsNotRealPhone());
        String packdate = mMainActivity.getString(R.string.pack_date);
        // getIMEI may create and persist a new UUID here when no id is stored yet.
        ConchJNI.RunJS("getAppIMEI('"+isEm+"/"+getIMEI(mMainActivity)+"/"+packdate+"')");
        Log.e("0","=========-isSimulator------yyyddww-");
        ConchJNI.RunJS("setgametype('MRGame')");//game type
        // Any string containing http anywhere, not only as a prefix, replaces mr_url; otherwise
        // the previous value is kept.
        if(strUrl.indexOf("http")!=-1)
            mr_url = strUrl;

        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                mMainActivity.closeDialog();
            }
        });
        return false;
    }

    /**
     * Login verification endpoint read by postLogin; empty until isSimulator receives a URL.
     */
    public static String mr_url = "";

    /**
     * JSONObject.quote gives a double-quoted JSON literal; U+2028 and U+2029 are valid raw in JSON
     * but are line terminators in older JavaScript, so escaping them keeps the literal safe to
     * splice into RunJS source.
     */
    private static String toJsString(String value) {
        return JSONObject.quote(value).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * Blocking network call that must stay off the main thread, as MRGameLogin does. It form-posts
     * the token and the mr_id app id to mr_url, parses the first line of a 200 response and hands
     * data.user_id to the script's showAlert. Other status codes are ignored; exceptions the inner
     * catches miss, such as a token key absent from msg, are logged by the outer catch.
     */
    public static void postLogin(String msg){
        try {
            JSONObject obj = new JSONObject(msg);
            String token = obj.getString("token");
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(mr_url);
            try {
                List<NameValuePair> data = new ArrayList<NameValuePair>(2);
                data.add(new BasicNameValuePair("token", token));
                data.add(new BasicNameValuePair("appId", mMainActivity.getString(R.string.mr_id)));
                httpPost.setEntity(new UrlEncodedFormEntity(data));
                HttpResponse response = httpClient.execute(httpPost);
                int httpCode = response.getStatusLine().getStatusCode();
                if(httpCode == 200) {
                    // Only the first line is read, so the server must return the whole JSON
                    // document on one line or parsing fails.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
                    String line = reader.readLine();
                    JSONTokener jsonParser = new JSONTokener(line);
                    JSONObject userJson = new JSONObject(jsonParser);
                    String userId = userJson.getJSONObject("data").getString("user_id");

                    ConchJNI.RunJS("showAlert(" + toJsString(userId) + ")");
                }
            }
            catch(ClientProtocolException e) {
                Log.e("0","=========-ClientProtocolException-------",e);
            }
            catch(IOException e) {
                Log.e("0","=========-IOException-------",e);
            }
            catch(JSONException e) {
                Log.e("0","=========-JSONException-------",e);
            }
            finally {
                // A new client is built per call, so its connection manager is shut down on every
                // path.
                httpClient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            Log.e("0","=========-Exception-------",e);
        }
    }
    /**
     * Uses the activity's third-party account when one exists, otherwise the SDK's own login.
     * Callback code 210 is treated as success: it starts postLogin, reports the user id to
     * UMengUtils twice under two event names, sets isBoRanLoginSuccess and shows the floating
     * button; 212 and every other code clear the flag.
     */
    public static void MRGameLogin() {
        try {
            SDKCallBackListener sdkCallBackListener = new SDKCallBackListener() {
                @Override
                public void callBack(int type, final String msg) {
                    switch (type) {
                        case 210:
                            Log.i(SdkManager.DaldaRaSdkTag, "登录成功2");
                            // postLogin runs on a fresh thread, so the analytics and flag updates
                            // below proceed without waiting for the server reply.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    JSBridge.postLogin(msg);
                                }
                            }).start();
                            // A missing userId throws here; the empty catch swallows it so the
                            // flag and floating button below are still set.
                            try {
                                Map paramsMap = new JsonObjectCoder().decode(msg, null);
                                UMengUtils.getInstance().onClickEvent(JSBridge.mMainActivity, "__login", "userid", paramsMap.get("userId").toString());
                                UMengUtils.getInstance().onClickEvent(JSBridge.mMainActivity, "login", "userid", paramsMap.get("userId").toString());
                            } catch (Exception e) {
                            }
                            MyApplication.isBoRanLoginSuccess = true;
                            SdkManager.defaultSDK().showFloatingButton(JSBridge.mMainActivity);
                            break;
                        case 212:
                            MyApplication.isBoRanLoginSuccess = false;
                            Log.i(SdkManager.DaldaRaSdkTag, "取消登录" + msg);
                            break;
                        default:
                            MyApplication.isBoRanLoginSuccess = false;
                            Log.i(SdkManager.DaldaRaSdkTag, "登录错误" + msg);
                            break;
                    }
                }
            };
            ThirdUser thirdUser = mMainActivity.getThirdUser();
            if (thirdUser == null) {
                SdkManager.defaultSDK().login(mMainActivity, sdkCallBackListener);
            } else {
                SdkManager.defaultSDK().loginWithThirdAccount(mMainActivity
                        , thirdUser, sdkCallBackListener);
            }
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fields are filled in order, and the first missing key or wrong type stops filling. The
     * partly filled object is still returned, with later fields left at GameRoleInfo defaults.
     * Both server id and server name are read from ServerName.
     */
    public static GameRoleInfo gameRoleData(String msg) {
        Log.e("wzc", "gameRoleData:" + msg);
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        try {
            JSONObject jsonObject = new JSONObject(msg);
            gameRoleInfo.setServerId(jsonObject.getString("ServerName"));
            gameRoleInfo.setServerName(jsonObject.getString("ServerName"));
            gameRoleInfo.setRoleId(jsonObject.getString("RoleId"));
            gameRoleInfo.setRoleName(jsonObject.getString("RoleName"));
            gameRoleInfo.setRoleLevel(jsonObject.getString("RoleLevel"));
            // Unix time in seconds, e.g. 1700000000123 ms becomes 1700000000.
            gameRoleInfo.setRoleCTime(System.currentTimeMillis() / 1000);
            gameRoleInfo.setBalance(0.0f);
            gameRoleInfo.setRoleVip(jsonObject.getString("RoleVip"));
            gameRoleInfo.setReincarnation(jsonObject.getString("Reincarnation"));
            gameRoleInfo.setFightingCapacity(jsonObject.getString("FightingCapacity"));
            gameRoleInfo.setPartyName(jsonObject.getString("PartyName"));
            gameRoleInfo.setUploadType(jsonObject.getInt("UploadType"));
            gameRoleInfo.setAccount(jsonObject.getString("account"));
        } catch (Exception e) {
            Log.e("0", "=========-Exception-------");
        }
        return gameRoleInfo;
    }

    /**
     * Only callback code 232 reaches the user, as a long toast with the SDK message; every other
     * code is ignored.
     */
    public static void MRGameRoleUpate(String msg) {
        try {
            GameRoleInfo gameRoleInfo = gameRoleData(msg);
            SdkManager.defaultSDK().reportGameRole(mMainActivity, gameRoleInfo, new SDKCallBackListener() {
                @Override
                public void callBack(int type, String msg) {

                    switch (type) {
                        case 232:
                            Toast.makeText(JSBridge.mMainActivity, "角色上传失败:"+msg, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing unless the SDK has init data with a non-empty shop URL. On callback code 200
     * the script's updateToken is called with the value of newToken.
     */
    public static void openShop(final String token) {
        if (SdkManager.defaultSDK().getUserInitRes() != null && !TextUtils.isEmpty(SdkManager.defaultSDK().getUserInitRes().getShopUrl())) {
            SdkManager.defaultSDK().openShop(JSBridge.mMainActivity, token, SdkManager.defaultSDK().getUserInitRes().getShopUrl(), new SDKCallBackListener() {
                @Override
                public void callBack(int code, String msg) {
                    if (code == 200) {
                        String newToken = "";
                        ConchJNI.RunJS("updateToken('" + newToken + "')");
                    }
                }
            });
            Log.e("openShop", "openShop");
        }
    }
    /**
     * Filling stops at the first bad field, as in gameRoleData, and the partial object is
     * returned. ExtInfo gets the current milliseconds appended, e.g. "a" becomes "a1700000000123",
     * so the same ExtInfo sent twice differs unless both calls fall in the same millisecond.
     */
    public static PayData getPayData(String msg) {
        Log.e("wzc", "getPayData:" + msg);
        PayData payData = new PayData();
        try {
            JSONObject jsonObject = new JSONObject(msg);
            payData.setMoney(jsonObject.getInt("Money"));
            payData.setProductName(jsonObject.getString("ProductName"));
            payData.setProductDec(jsonObject.getString("ProductDec"));
            payData.setProductId(jsonObject.getString("ProductId"));
            payData.setProductCount(jsonObject.getInt("ProductCount"));
            payData.setCurrencyName(jsonObject.getString("CurrencyName"));
            payData.setExchangeRate(jsonObject.getInt("ExchangeRate"));
            payData.setExtInfo(jsonObject.getString("ExtInfo") + System.currentTimeMillis());
            payData.setServerId(jsonObject.getString("ServerName"));
            payData.setServerName(jsonObject.getString("ServerName"));
            payData.setRoleId(jsonObject.getString("RoleId"));
            payData.setRoleName(jsonObject.getString("RoleName"));
            payData.setRoleLevel(jsonObject.getString("RoleLevel"));
            payData.setBalance(jsonObject.getInt("Balance"));
            payData.setRoleVip(jsonObject.getString("RoleVip"));
            payData.setPartyName(jsonObject.getString("PartyName"));
            payData.setAccount(jsonObject.getString("account"));
        } catch (Exception e) {
            Log.e("0", "=========-Exception-------");
        }
        return payData;
    }
    /**
     * Callback 223 and 221 are only logged; 222 is shown to the user as a toast carrying the SDK
     * message.
     */
    public static void MRGamePay(String msg) {
        try {
            PayData payData = getPayData(msg);
            /**
             *  传入支付数据，调用该函数拉起支付
             */
            SdkManager.defaultSDK().pay(mMainActivity, payData, new SDKCallBackListener() {

                @Override
                public void callBack(int type, String msg) {
                    switch (type) {
                        case 223:
                            Log.e("0", "=====支付成功====");
                            break;
                        case 221:
                            Log.e("0", "=====支付取消====");
                            break;
                        case 222:
                            Toast.makeText(mMainActivity, "=====支付失败====" + msg, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
        }
    }
    /**
     * Both callback codes 261 and 262 show a long toast with the SDK message; 261 is also logged
     * under the SDK tag.
     */
    public static void MRGameCheckAge() {

        try {
            SdkManager.defaultSDK().checkAge(mMainActivity, new SDKCallBackListener() {
                @Override
                public void callBack(int type, String msg) {

                    switch (type) {
                        case 261:

                            Toast.makeText(mMainActivity, "检查年龄段成功 :" + msg, Toast.LENGTH_LONG).show();
                            Log.i(SdkManager.DaldaRaSdkTag, "检查年龄段成功：msg=" + msg);
                            break;

                        case 262:
                            Toast.makeText(mMainActivity, "检查年龄段成功失败:" + msg, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
        }

    }
    public static void hideSplash()
    {

    }

    public static void gotowebview(final String url){
        if(!TextUtils.isEmpty(url) && url.contains("openurl:")){
            m_Handler.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        String[] str = url.split("openurl:");
                        mMainActivity.showCommonWebView(str[1]);
                    }
                    catch (Exception e){

                    }
                }
            });
        }
    }


    /**
     * Returns the saved id, or the empty string when none has been saved; the null branch runs
     * only if getSharedPreferences returns null.
     */
    public static String getUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getString("uuid", "");
        }
        return null;
    }

    /**
     * This overwrites any stored id. commit writes synchronously, so the
     * id is on disk before it is returned.
     */
    public static String genUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        if (preferences != null) {
            String uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).commit();
            return uuid;
        }

        return null;
    }

    /**
     * 获取IMEI（international mobile equipment identity 国际移动设备识别码）
     */
    public static String getIMEI()
    {
        // Same lookup as getIMEI(Context), using mMainActivity as the Context.
        return getIMEI(mMainActivity);
    }

    /**
     * Tries the stored UUID, then the telephony device id, then ANDROID_ID, then a newly generated
     * UUID. Only that last step writes to preferences, so a device id or ANDROID_ID is not cached
     * and is looked up again on every call.
     */
    public static String getIMEI(Context context)
    {
        String imei = "";
        try
        {
            imei = JSBridge.getUUID(context);

            if(!TextUtils.isEmpty(imei))
                return imei;

            try {
                imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (SecurityException e) {
                // No phone-state permission: ANDROID_ID and a new UUID below are tried instead.
                e.printStackTrace();
            }

            if(TextUtils.isEmpty(imei))
            {
                imei = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            if (TextUtils.isEmpty(imei)) {
                imei = JSBridge.genUUID(context);
            }
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        return imei;
    }


    /**
     * 友盟统计事件
     */
    public static void onUmengEvent(String strJson) {
        try {
            Log.e("wzc","JSBridge umeng:"+strJson);
            JSONObject jsonObject = new JSONObject(strJson);
            String code = jsonObject.optString("code");
            String describeKey = jsonObject.optString("describeKey");
            String describeValue = jsonObject.optString("describeValue");
            UMengUtils.getInstance().onClickEvent(mMainActivity,code, describeKey, describeValue);
        } catch (JSONException e) {
            Log.e("wzc","=========-onUmengEvent------- :"+e.toString());
        }
    }

    /**
     * Amount stays a string and the item field is sent as the event name; the last argument is
     * fixed at 1.
     */
    public static void onUmengPayEvent(String strJson) {
        try {
            Log.e("wzc","JSBridge onUmengPayEvent:"+strJson);
            JSONObject jsonObject = new JSONObject(strJson);
            String code = jsonObject.optString("code");
            String userid = jsonObject.optString("userid");
            String orderid = jsonObject.optString("orderid");
            String event = jsonObject.optString("item");
            String amount = jsonObject.optString("amount");
            UMengUtils.getInstance().onPayEvent(mMainActivity,code, userid, orderid, event, amount, 1);

        } catch (JSONException e) {
            Log.e("wzc","=========-onUmengPayEvent------- :"+e.toString());
        }
    }
    /**
     * Missing error or type fields are sent as empty strings.
     */
    public static void onUmengErrorEvent(String strJson) {
        try {
            Log.e("wzc","JSBridge onUmengErrorEvent:"+strJson);
            JSONObject jsonObject = new JSONObject(strJson);
            String error = jsonObject.optString("error");
            String type = jsonObject.optString("type");
            UMengUtils.getInstance().onErrorEvent(error,type);
        } catch (JSONException e) {
            Log.e("0", "=========-Exception-------");
        }
    }
    /**
     * The raw argument is used as the id without JSON parsing.
     */
    public static void onSetDouYinUserID(String strJson) {
        AppLog.setUserUniqueID(strJson);
    }
    // 抖音 游戏注册报表
    public static void onDouYinRegisterEvent(String strJson) {
        // optBoolean returns false when success is absent or not a boolean.
        try {
            Log.e("wzc","JSBridge onDouYinRegisterEvent:"+strJson);
            JSONObject jsonObject = new JSONObject(strJson);
            String type = jsonObject.optString("type");
            Boolean success = jsonObject.optBoolean("success");
            Log.e("wzc","success:"+success);
            Log.e("wzc","type:"+type);
            GameReportHelper.onEventRegister(type,success);
        } catch (JSONException e) {
            Log.e("0", "=========-Exception-------");
        }
    }

    // 抖音 游戏付费报表
    public static void onDouYinPayEvent(String strJson) {
        try {
            Log.e("wzc","JSBridge onDouYinRegisterEvent:"+strJson);
            JSONObject jsonObject = new JSONObject(strJson);
            String type = jsonObject.optString("type");
            String name = jsonObject.optString("name");
            String id = jsonObject.optString("id");
            double num = jsonObject.optDouble("num");
            String channel = jsonObject.optString("channel");
            String money = jsonObject.optString("money");
            Boolean success = jsonObject.optBoolean("success");
            double quota = jsonObject.optDouble("quota");
            GameReportHelper.onEventPurchase(type,name,id,(int) num,channel,money,success, (int) quota);
        } catch (JSONException e) {
            Log.e("0", "=========-Exception-------");
        }
    }
    /**
     * Returns the init flag kept in MyApplication.
     */
    public static boolean onIsBoRanInitSuccrss() {
        return MyApplication.isBoRanSuccess;
    }

    /**
     * Returns the flag set by the MRGameLogin callback: true only after code 210, cleared by any
     * other code.
     */
    public static boolean onIsBoRanLoginSuccrss() {
        return MyApplication.isBoRanLoginSuccess;
    }
}

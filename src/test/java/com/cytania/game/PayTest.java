/*
 * Checks the pay-side JSBridge calls (role report, pay, amount entry, age check and shop) against
 * the test server after a real login. login registers a new account, signs it in through the
 * dialog, binds an identity and then resets the toasts, so each test counts only its own toasts.
 * Role reports are asynchronous: the test reads the completed-task count of the SDK HTTP client's
 * executor by reflection, waits until its three requests are done, and then reads the roles that
 * the test server stored for the token. Pay and shop pages are followed through the activity each
 * call starts and driven through the JavaScript interfaces "appAndroidJS" and "androidGame", while
 * success and cancel are read from the "0" log tag.
 */
package com.cytania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SDKCallbackListenerNullException;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.PayData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Jobs 14 to 17: role report, pay, age check and shop, each from its JSBridge call after a login.
 */
public class PayTest extends AppTestBase {

    @Test
    public void roleReportStoresRolesAndToastsOnlyARejection() throws Exception {
        login(startGame());
        // The count is taken before the reports so that only these three requests are awaited.
        long done = httpDone();
        JSBridge.MRGameRoleUpate(role("S1", "1001", "剑客"));
        JSBridge.MRGameRoleUpate(role("S2", "2002", "法师"));
        // An empty RoleId is rejected with a toast saying the role data is incomplete.
        JSBridge.MRGameRoleUpate(role("S1", "", "弓手"));
        waitFor(() -> httpDone() >= done + 3);
        // Exactly one toast: the two accepted reports show none, and login reset the toasts
        // beforehand.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("角色上传失败:角色信息不完整", ShadowToast.getTextOfLatestToast());
        Map<String, Map<String, String>> roles = serverRoles();
        // The keys are "ServerName/RoleId", as sent by role(); a TreeSet sorts them, so the
        // reports may finish in any order.
        assertEquals("[S1/1001, S2/2002]", new TreeSet<>(roles.keySet()).toString()); // sent at once: any order
        assertEquals("法师", roles.get("S2/2002").get("roleName"));
        // "88" is the fixed RoleLevel that role() sends for every role.
        assertEquals("88", roles.get("S2/2002").get("roleLevel"));
    }

    @Test
    public void payPageCarriesTheSignedOrderAndReportsSuccessOrCancel() throws Exception {
        MainActivity game = login(startGame());
        JSBridge.MRGamePay(order(6, "钻石"));
        Activity page = next(game);
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        // An integer Money of 6 appears as orderMoney=6.0 in the page URL.
        assertTrue(url, url.startsWith(server.baseUrl() + "/pay?") && url.contains("orderMoney=6.0"));
        // Fetching the same URL checks that the server accepts the signed order and returns a page
        // naming the product.
        String reply = fetch(new URI(url).toASCIIString(), null);
        assertTrue(reply, reply.startsWith("200 ") && reply.contains("钻石"));
        // paySuccess finishes the page and writes one success line to the "0" log.
        js(webView(page), "appAndroidJS", "paySuccess", "SO1");
        assertTrue(page.isFinishing());
        assertTrue(logs("0").contains("=====支付成功===="));

        JSBridge.MRGamePay(order(30, "月卡"));
        Activity second = next(game);
        // Alipay answers unpaid: the page stays, nothing is reported, and it can still be cancelled.
        js(webView(second), "appAndroidJS", "androidAliPay", "SO100002", "月卡", "e1");
        waitFor(() -> logs(SdkManager.DaldaRaSdkTag).stream().anyMatch(m -> m.startsWith("alipay result: ")));
        Thread.sleep(100); // the answer is posted right after it is logged
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isFinishing());
        // Still exactly one success line, the one from the first order.
        assertEquals(1, logs("0").stream().filter("=====支付成功===="::equals).count());
        // payCancel finishes the page and logs the cancel line.
        js(webView(second), "appAndroidJS", "payCancel");
        assertTrue(second.isFinishing());
        assertTrue(logs("0").contains("=====支付取消===="));
    }

    @Test
    public void alipayOnTheUserCentreAnswersUnpaid() throws Exception {
        MainActivity game = login(startGame());
        tap("用户中心");
        WebView page = webView(next(game));
        // The user centre loads the URL kept in LoginDataContainer for this login.
        assertEquals(LoginDataContainer.getInstance().getUserCenterUrl(), shadowOf(page).getLastLoadedUrl());
        js(page, "appAndroidJS", "androidAliPay", "礼包", "6", "SO100001");
        // The unpaid answer reaches the page as a payFail call carrying the order id, the third
        // argument given.
        waitFor(() -> "javascript: payFail(\"SO100001\")".equals(shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    public void orderWithoutAmountAsksForOne() throws Exception {
        MainActivity game = login(startGame());
        // Money 0 opens an activity with a dialog that asks for the amount, instead of the pay
        // page.
        JSBridge.MRGamePay(order(0, "钻石"));
        Activity ask = next(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView value = dialog.findViewById(id("ll_user_enter_value"));
        // Three refusals in turn: empty input, 0 (below the 0.01 minimum) and 10000.01 (above ten
        // thousand).
        String[][] refused = {{"", "充值金额不能为空"}, {"0", "充值金额最低不能小于0.01元"}, {"10000.01", "最大充值金额不能超过一万元"}};
        for (String[] entry : refused) {
            value.setText(entry[0]);
            dialog.findViewById(id("ll_confirm_button")).performClick();
            assertEquals(entry[1], ShadowToast.getTextOfLatestToast());
        }
        // A valid amount of 6 opens the pay page from the asking activity with orderMoney=6.0,
        // finishes that activity and logs no cancel.
        value.setText("6");
        dialog.findViewById(id("ll_confirm_button")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView(next(ask))).getLastLoadedUrl().contains("orderMoney=6.0"));
        assertTrue(ask.isFinishing());
        assertFalse(logs("0").contains("=====支付取消===="));

        JSBridge.MRGamePay(order(0, "月卡"));
        next(game);
        // The dialog's cancel button reports a cancel to the game through the "0" log.
        ShadowDialog.getLatestDialog().findViewById(id("ll_cancel_button")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("0").contains("=====支付取消===="));
    }

    @Test
    public void ageCheckAnswersFromTheBoundIdentity() throws Exception {
        MainActivity game = startGame();
        // Before any login, the age check fails at once with a not-logged-in toast.
        JSBridge.MRGameCheckAge();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("检查年龄段成功失败:用户未登录", ShadowToast.getTextOfLatestToast());
        login(game);
        JSBridge.MRGameCheckAge();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        // After login, the toast carries the server's answer, with "ageType":4 for the identity
        // that login binds.
        assertTrue(toast, toast.startsWith("检查年龄段成功 :") && toast.contains("\"ageType\":4"));
    }

    @Test
    public void shopOpensWithTheTokenAndItsLoginReachesTheGame() throws Exception {
        MainActivity game = login(startGame());
        // The token passed to openShop is what the shop page reads back through scToken.
        JSBridge.openShop("gt42");
        Activity shop = next(game);
        assertEquals(server.baseUrl() + "/shop", shadowOf(webView(shop)).getLastLoadedUrl());
        pageLoads(webView(shop));
        // On the shop URL, scToken returns the token that was passed in.
        assertEquals("gt42", js(webView(shop), "androidGame", "scToken"));
        webView(shop).loadUrl("https://elsewhere.example/shop"); // a link or redirect off the shop
        pageLoads(webView(shop));
        // Once the page has left the shop URL, scToken returns an empty string.
        assertEquals("", js(webView(shop), "androidGame", "scToken"));
        // scLogin sends updateToken('') to the game and closes the shop.
        js(webView(shop), "androidGame", "scLogin");
        assertTrue(scripts().contains("updateToken('')"));
        assertTrue(shop.isFinishing());
    }

    @Test
    public void withoutAShopUrlNothingOpens() throws Exception {
        // An init answer with an empty shopUrl makes openShop start no activity.
        setInit("\"shopUrl\":\"\"");
        MainActivity game = startGame();
        JSBridge.openShop("gt42");
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void sdkRefusesANullListener() {
        SdkManager sdk = SdkManager.defaultSDK();
        // Each call with a null listener throws SDKCallbackListenerNullException.
        assertThrows(SDKCallbackListenerNullException.class, () -> sdk.pay(null, new PayData(), null));
        assertThrows(SDKCallbackListenerNullException.class, () -> sdk.reportGameRole(null, new GameRoleInfo(), null));
        assertThrows(SDKCallbackListenerNullException.class, () -> sdk.checkAge(null, null));
        // payData stays null, so a refused pay leaves no stored order.
        assertNull(SdkManager.payData);
    }

    // helpers

    private static String role(String server, String roleId, String name) {
        // Values are pasted into the JSON unescaped, so callers pass strings without quotes;
        // RoleLevel is always "88" and UploadType is 2.
        return "{\"ServerName\":\"" + server + "\",\"RoleId\":\"" + roleId + "\",\"RoleName\":\"" + name
                + "\",\"RoleLevel\":\"88\",\"RoleVip\":\"3\",\"Reincarnation\":\"1\",\"FightingCapacity\":\"9000\","
                + "\"PartyName\":\"青龙帮\",\"UploadType\":2,\"account\":\"acc1\"}";
    }

    private static String order(int money, String product) {
        // Money is pasted as a bare number: 0 takes the amount-entry path, and any other value
        // goes straight to the pay page.
        return "{\"Money\":" + money + ",\"ProductName\":\"" + product + "\",\"ProductDec\":\"礼包\",\"ProductId\":\"p1\","
                + "\"ProductCount\":1,\"CurrencyName\":\"元宝\",\"ExchangeRate\":10,\"ExtInfo\":\"ext\",\"ServerName\":\"S1\","
                + "\"RoleId\":\"1001\",\"RoleName\":\"剑客\",\"RoleLevel\":\"88\",\"Balance\":0,\"RoleVip\":\"3\","
                + "\"PartyName\":\"青龙帮\",\"account\":\"acc1\"}";
    }

    private static int id(String name) {
        return UtilResources.getId(name);
    }

    /** Registers a new account on the server and logs it in through the login dialog, binding an identity. */
    private static MainActivity login(MainActivity game) throws Exception {
        String name = unique("p");
        String pwd = "pw" + name;
        // The false argument leads this login to the real-name form, which the steps below fill.
        account(name, pwd, false);
        JSBridge.MRGameLogin();
        next(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(id("br_edit_account"))).setText(name);
        ((TextView) dialog.findViewById(id("edit_password"))).setText(pwd);
        ((CheckBox) dialog.findViewById(id("checkBox"))).setChecked(true);
        // br_btn_enterGame is the login button of the dialog.
        dialog.findViewById(id("br_btn_enterGame")).performClick();
        waitFor(() -> dialog.findViewById(id("edit_realName")) != null);
        ((TextView) dialog.findViewById(id("edit_realName"))).setText("张三");
        ((TextView) dialog.findViewById(id("edit_certificationNumber"))).setText(ID_NUMBER);
        dialog.findViewById(id("btn_confirm")).performClick();
        waitFor(() -> MyApplication.isBoRanLoginSuccess);
        // Clearing the toasts here lets callers count from zero.
        ShadowToast.reset();
        return game;
    }

    /** "status body" of a GET, or of a form POST when form is not null. */
    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput with a body turns the request into a POST of the form; without a form it
        // stays a GET.
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        // For codes 400 and above getInputStream throws, so the error stream is read instead.
        byte[] body = (code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
        // A 200 reply with body {"a":1} becomes "200 {"a":1}".
        return code + " " + new String(body, StandardCharsets.UTF_8);
    }

    /** Requests of the SDK's HTTP client that have finished (their answers are then posted). */
    private static long httpDone() {
        try {
            // The executor of TwitterRestClient is a private static field read by reflection; its
            // completed count grows by one as each request task ends.
            Field field = TwitterRestClient.class.getDeclaredField("EXECUTOR");
            field.setAccessible(true);
            return ((ThreadPoolExecutor) field.get(null)).getCompletedTaskCount();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test instead of returning a wrong count.
            throw new AssertionError(e);
        }
    }

    /** The roles that the server keeps for the logged-in user, by "serverId/roleId". */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, String>> serverRoles() throws Exception {
        // Path through the test server's fields: its accounts store, that store's find by the
        // current token, then the found account's roles map.
        Field accounts = server.getClass().getDeclaredField("accounts");
        accounts.setAccessible(true);
        Object store = accounts.get(server);
        Method find = store.getClass().getDeclaredMethod("find", String.class);
        find.setAccessible(true);
        Object account = find.invoke(store, LoginDataContainer.getInstance().getUserToken());
        Field roles = account.getClass().getDeclaredField("roles");
        roles.setAccessible(true);
        return (Map<String, Map<String, String>>) roles.get(account);
    }
}

/*
 * Drives the SDK's login dialog end to end under Robolectric, from JSBridge.MRGameLogin through
 * registering, binding a phone and identity, saved accounts and the user centre, and checks
 * toasts, cookies, the login history and the scripts sent back to the game. openLogin stores the
 * game activity, the SDK activity it starts and the latest dialog in three fields. The view
 * helpers v and text search only that dialog, so every test calls openLogin before touching a
 * view. logins counts the "登录成功2" entries of the "DaldaRaSdk" log, and login waits for that count
 * to grow by one, so several logins in one test can be told apart. The last tests leave the dialog
 * and check the device id and the history store directly.
 */
package com.cytania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.UtilSharedPreferences;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.CommonWebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 5: the login dialog that MRGameLogin opens, its registers and bindings, the saved
 * accounts, the user centre, and the rules they rest on.
 */
public class LoginTest extends AppTestBase {

    private MainActivity game;
    private Activity sdk;
    /**
     * The dialog shown last when openLogin ran. Later forms, such as the real-name and bind
     * fields, are still looked up here, so these tests rely on them appearing inside this same
     * dialog.
     */
    private Dialog home;

    // Job 7
    @Test
    public void userNameLoginRefusesBadFieldsThenReachesTheGame() throws Exception {
        String name = unique("u");
        String userId = account(name, "pass1234", false).get("userId").toString();
        openLogin(startGame());
        // The first tap is made with the agreement box unticked, so the agreement check comes
        // before any field check; each later tap fixes one field and expects the next refusal in
        // turn.
        tap("登录");
        assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast());
        this.<CheckBox>v("checkBox").setChecked(true);
        tap("登录");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        fill(name, "");
        tap("登录");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // "abc" has three characters, under the 6-20 range that the toast names, so the length
        // check is reached only once both fields are filled.
        fill(name, "abc");
        tap("登录");
        assertEquals("密码要求6-20位之间", ShadowToast.getTextOfLatestToast());
        // A fresh unique name has no account, so the server answers "账号不存在"; the answer comes back
        // asynchronously, hence the wait on the toast.
        fill(unique("x"), "pass1234");
        tap("登录");
        waitFor(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        fill(name, "pass1234");
        tap("登录");
        // The account was made with false as the last argument of account, and a correct login
        // then leads to the real-name form before the game hears anything.
        waitFor(() -> v("edit_realName") != null);
        identity(ID_NUMBER);
        // The game gets showAlert with the user id only after the identity is confirmed, and the
        // SDK screen is finished as well.
        waitFor(() -> scripts().contains("showAlert(\"" + userId + "\")"));
        assertTrue(MyApplication.isBoRanLoginSuccess);
        assertTrue(sdk.isFinishing());
        List<String> events = logs("MobclickAgent");
        assertTrue(events.contains("onEventObject: __login {userid=" + userId + "}"));
        assertTrue(events.contains("onEventObject: login {userid=" + userId + "}"));
        // The user-centre button belongs to the game activity's context, so it stays on the game
        // screen once the SDK activity is gone.
        assertSame(game, view("用户中心").getContext());
    }

    // Job 7: the saved accounts (reached through "switch account", job 10)
    @Test
    public void savedAccountsFillTheFieldsAndTheDropDownNewestFirst() throws Exception {
        String first = unique("a");
        String second = unique("b");
        account(first, "first123", true);
        account(second, "second12", true);
        openLogin(startGame());
        // Logging in saves the account in the history, which "切换账号" later reads back.
        login(first, "first123");
        openLogin(game);
        tap("切换账号");
        // After the switch, the form is filled with the most recently used account and its clear
        // password.
        waitFor(() -> first.equals(text("br_edit_account")));
        assertEquals("first123", text("edit_password"));
        login(second, "second12");
        openLogin(game);
        tap("切换账号");
        waitFor(() -> second.equals(text("br_edit_account")));
        // The arrow opens the list in its own window, so dropDown searches every window root
        // instead of the dialog.
        v("br_accountListArrow").performClick();
        ListView list = dropDown();
        // Two rows, and row 0 holds the account used last, here the second.
        assertEquals(2, list.getCount());
        assertEquals(second, ((LoginHistory) list.getItemAtPosition(0)).getAccount());
        // Picking row 1 selects the older account; idling the main looper runs the posted work
        // that refills both fields.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, text("br_edit_account"));
        assertEquals("first123", text("edit_password"));
    }

    // Job 8
    @Test
    public void oneKeyRegisterShowsSavesAndSkipsToTheGame() {
        openLogin(startGame());
        v("br_oneKeyRegister").performClick();
        waitFor(() -> v("btn_bind") != null);
        // The labels carry "账号：" and "密码：" prefixes, which are stripped to get the raw values.
        String account = text("account").replace("账号：", "");
        String password = text("password").replace("密码：", "");
        assertEquals(account, UserCookies.getInstance(game).getAccount());
        // The cookie password is stored encoded with the device id as key, so decoding with that
        // id must give back the shown password.
        assertEquals(password, new MD5Decode().authcodeDecode(UserCookies.getInstance(game).getPwd(), Utils.getInstance().getDeviceId(game)));
        File pictures = game.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // After 300 ms of idling, a .png file exists in the app's pictures folder.
        idleFor(300);
        assertTrue(pictures.list()[0].endsWith(".png"));
        int toasts = ShadowToast.shownToastCount();
        // Without the agreement ticked, both "跳过" and "绑定手机" are refused: two more toasts, the
        // last one asking for the agreement, and no bind form with a verify-code field.
        tap("跳过");
        tap("绑定手机");
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast());
        assertNull(v("edit_verifyCode"));
        this.<CheckBox>v("checkBox").setChecked(true);
        // Once the box is ticked, skipping the phone bind leads straight to the identity form.
        tap("跳过");
        identity(ID_NUMBER);
        waitFor(() -> MyApplication.isBoRanLoginSuccess);
    }

    @Test
    public void oneKeyRegisterRefusedShowsTheServerMessage() throws Exception {
        openLogin(startGame());
        // A local server that answers status 0 with a message stands in for the registration host
        // for this test only.
        HttpServer refusing = plainServer(200, "{\"status\":0,\"msg\":\"今日注册已达上限\"}".getBytes("UTF-8"));
        try {
            // Pointing NEW_USER_DOMAIN at that port sends the one-key register request there.
            SdkUrl.NEW_USER_DOMAIN = "http://127.0.0.1:" + refusing.getAddress().getPort();
            v("br_oneKeyRegister").performClick();
            waitFor(() -> "今日注册已达上限".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stopped in finally so that a failed wait does not leave the port open.
            refusing.stop(0);
        }
        // A refused register only shows the server's msg; the login dialog stays open.
        assertTrue(home.isShowing());
    }

    // Job 9
    @Test
    public void userNameRegisterShowsTheNewAccount() {
        openLogin(startGame());
        tap("账号注册");
        this.<CheckBox>v("checkBox").setChecked(true);
        // With the agreement ticked but the fields empty, the account check is the first refusal.
        tap("注册并登录");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        String name = unique("n");
        fill(name, "regi1234");
        // The confirm field must match the password for the register to go through.
        this.<TextView>v("edit_password_re").setText("regi1234");
        tap("注册并登录");
        waitFor(() -> v("btn_bind") != null);
        assertEquals("账号：" + name, text("account"));
        assertEquals("密码：regi1234", text("password"));
    }

    // Job 9
    @Test
    public void phoneRegisterCountsDownTheCodeThenRegisters() {
        openLogin(startGame());
        tap("手机号注册");
        String phone = phone();
        this.<TextView>v("edit_account").setText(phone);
        tap("获取验证码");
        waitFor(() -> text("btn_sendVerifyCode").endsWith("秒后重试"));
        // The count shows 60 or 59, depending on whether a one-second tick has already passed by
        // the time it is read.
        assertTrue(text("btn_sendVerifyCode").matches("(60|59)秒后重试"));
        assertFalse(v("btn_sendVerifyCode").isEnabled());
        // Idling 60 s runs the whole countdown, after which the button reads "获取验证码" again and is
        // enabled.
        idleFor(60000);
        assertEquals("获取验证码", text("btn_sendVerifyCode"));
        assertTrue(v("btn_sendVerifyCode").isEnabled());
        // server.codeFor gives the code that the test server issued for this phone, which the
        // register needs.
        this.<TextView>v("edit_verifyCode").setText(server.codeFor(phone));
        this.<TextView>v("edit_password").setText("phone123");
        this.<CheckBox>v("checkBox").setChecked(true);
        tap("注册并登录");
        waitFor(() -> v("edit_realName") != null);
        identity(ID_NUMBER);
        waitFor(() -> MyApplication.isBoRanLoginSuccess);
        assertEquals(phone, UserCookies.getInstance(game).getAccount());
    }

    // Job 10
    @Test
    public void savedAccountLogsInAfterTheCountdown() throws Exception {
        String name = unique("c");
        account(name, "third123", true);
        openLogin(startGame());
        login(name, "third123");
        openLogin(game);
        // Reopening the login with a saved account shows "账号 <name> 登录中..." instead of the form.
        view("账号 " + name + " 登录中...");
        idleFor(3000);
        // After 3000 ms the saved account logs in with no tap, which brings the login count from 1
        // to 2.
        waitFor(() -> logins() == 2);
    }

    // Job 11
    @Test
    public void launchExtrasLogInTheThirdPartyAccount() {
        String phone = phone();
        // The "Phone" and "UserId" launch extras make the login skip the form and sign in that
        // account.
        openLogin(launchAsThirdParty(phone, "p" + phone));
        view("账号 " + phone + " 登录中...");
        idleFor(3000);
        waitFor(() -> v("edit_realName") != null);
        identity(ID_NUMBER);
        waitFor(() -> MyApplication.isBoRanLoginSuccess);
        // The phone of the third-party launch becomes the stored account once identity is bound.
        assertEquals(phone, UserCookies.getInstance(game).getAccount());
    }

    // Job 11: the phone of an account made with a password is not a third-party login
    @Test
    public void launchExtrasOfAnAccountMadeOtherwiseAreRefused() throws Exception {
        String phone = phone();
        // This phone already belongs to an account made with a password, so the third-party login
        // of the same phone is refused.
        account(phone, "phone123", true);
        openLogin(launchAsThirdParty(phone, "p" + phone));
        idleFor(3000);
        waitFor(() -> "该手机号已被其他账号使用".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the normal account form is shown again and no login reaches the game.
        assertTrue(v("br_edit_account").isShown());
        assertFalse(MyApplication.isBoRanLoginSuccess);
    }

    // Job 12
    @Test
    public void bindPhoneThenIdentityAfterRegister() {
        openLogin(startGame());
        v("br_oneKeyRegister").performClick();
        waitFor(() -> v("btn_bind") != null);
        this.<CheckBox>v("checkBox").setChecked(true);
        // Ticking the agreement first, since the bind button is refused without it.
        tap("绑定手机");
        String phone = phone();
        this.<TextView>v("edit_account").setText(phone);
        tap("获取验证码");
        waitFor(() -> text("btn_sendVerifyCode").endsWith("秒后重试"));
        this.<TextView>v("edit_verifyCode").setText(server.codeFor(phone));
        tap("绑定");
        waitFor(() -> v("edit_realName") != null);
        // "12345" is refused with "身份证号码格式错误" and the game gets no login; a valid number then goes
        // through.
        identity("12345");
        waitFor(() -> "身份证号码格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MyApplication.isBoRanLoginSuccess);
        identity(ID_NUMBER);
        waitFor(() -> MyApplication.isBoRanLoginSuccess);
    }

    // Job 13
    @Test
    public void forgottenPasswordAndClausePagesLoadTheInitUrls() {
        openLogin(startGame());
        tap("忘记密码？");
        // Each page loads the test server's path: "/forgot" in a web view of the next started
        // activity, and "/clause" in a web view inside a new dialog.
        assertEquals(server.baseUrl() + "/forgot", shadowOf(webView(next(sdk))).getLastLoadedUrl());
        tap("《用户协议》");
        WebView clause = ShadowDialog.getLatestDialog().findViewById(UtilResources.getId("br_clause_web_view"));
        assertEquals(server.baseUrl() + "/clause", shadowOf(clause).getLastLoadedUrl());
    }

    // Job 19
    @Test
    public void userCentreLogsOutAndSwitchesAccount() throws Exception {
        String name = unique("d");
        account(name, "centre12", true);
        openLogin(startGame());
        login(name, "centre12");
        tap("用户中心");
        Activity centre = next(game);
        WebView web = webView(centre);
        // The user centre URL carries the token of the current login as a query parameter.
        assertEquals(server.baseUrl() + "/user?token=" + LoginDataContainer.getInstance().getUserToken(),
                shadowOf(web).getLastLoadedUrl());
        // userExit logs out: a toast, a page reload sent to the game, the cookie cleared and the
        // centre page finished.
        js(web, "appAndroidJS", "userExit");
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertTrue(scripts().contains("Laya.Browser.window.location.reload()"));
        assertFalse(UserCookies.getInstance(game).isLogin());
        assertTrue(centre.isFinishing());
        tap("用户中心");
        js(webView(next(game)), "appAndroidJS", "changeAccount");
        assertEquals("切换账号成功", ShadowToast.getTextOfLatestToast());
        // Both logout and switch send the same reload script, so it has to appear twice in all.
        assertEquals(2, scripts().stream().filter("Laya.Browser.window.location.reload()"::equals).count());
    }

    // Job 24 (part)
    @Test
    public void sdkDeviceIdIsStoredAndStaysTheSame() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String id = Utils.getInstance().getDeviceId(app);
        assertFalse(id.isEmpty());
        // Clearing the two singletons by reflection makes the next getDeviceId build them again
        // from scratch.
        clear(Utils.class, "sdkUtils");
        clear(UtilSharedPreferences.class, "instance");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "changed");
        // Even with ANDROID_ID changed, the same id comes back, so it is read from what was stored
        // the first time.
        assertEquals(id, Utils.getInstance().getDeviceId(app));
    }

    // Rules: the login history and the stored password's encoding
    @Test
    public void historyKeepsOneRowPerAccountNewestFirstAndTakesPasswordChanges() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginHistoryService history = new LoginHistoryService(activity);
        // Saving alpha1 again with time 3000 replaces its row rather than adding one, and moves it
        // ahead of beta22 (2000), giving alpha1 then beta22.
        history.save(new LoginHistory("alpha1", "p1", "1", "g", "1000"));
        history.save(new LoginHistory("beta22", "p2", "2", "g", "2000"));
        history.save(new LoginHistory("alpha1", "p3", "1", "g", "3000"));
        assertEquals(Arrays.asList("alpha1", "beta22"), accounts(history.getAll()));
        // beta22 is made the logged-in account, so only its password change may reach the cookies.
        UserCookies.getInstance(activity).saveUserInfo("2", "beta22", "p2", false, true);
        CommonWebView web = new CommonWebView(activity, "about:blank");
        js(web, "appAndroidJS", "onPwdChange", "beta22", "newpass1");
        // alpha1 is not the logged-in account, so its row keeps "p3".
        js(web, "appAndroidJS", "onPwdChange", "alpha1", "other123");
        // Row 1 is beta22, since alpha1 has the newer time.
        String stored = history.getAll().get(1).getPassword();
        String key = Utils.getInstance().getDeviceId(activity);
        assertEquals("newpass1", new MD5Decode().authcodeDecode(stored, key));
        assertEquals(stored, UserCookies.getInstance(activity).getPwd());
        assertEquals("p3", history.getAll().get(0).getPassword());
        // Decoding with any other key gives an empty string, not the password.
        assertEquals("", new MD5Decode().authcodeDecode(stored, key + "x"));
    }

    /** Launches the game with the extras of a third-party account and lets it load. */
    private static MainActivity launchAsThirdParty(String phone, String userId) {
        // The extras are put on the launch intent, which MainActivity reads as it starts.
        agreed();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("Phone", phone).putExtra("UserId", userId);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        loads(activity);
        JSBridge.isSimulator(server.baseUrl() + "/platform/login");
        return activity;
    }

    /** Calls MRGameLogin as the script does and builds the login screen it opens. */
    private void openLogin(MainActivity activity) {
        game = activity;
        JSBridge.MRGameLogin();
        // MRGameLogin starts the SDK activity from the game, and that activity shows the login
        // dialog; both are captured for the view helpers.
        sdk = next(activity);
        home = ShadowDialog.getLatestDialog();
    }

    private void login(String name, String password) {
        // Counting first lets login be called after earlier logins in the same test.
        int before = logins();
        // The agreement must be ticked, or the tap is refused before any request is sent.
        this.<CheckBox>v("checkBox").setChecked(true);
        fill(name, password);
        tap("登录");
        waitFor(() -> logins() == before + 1);
    }

    private void fill(String name, String password) {
        this.<TextView>v("br_edit_account").setText(name);
        this.<TextView>v("edit_password").setText(password);
    }

    private void identity(String number) {
        this.<TextView>v("edit_realName").setText("张三");
        this.<TextView>v("edit_certificationNumber").setText(number);
        v("btn_confirm").performClick();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T v(String id) {
        // Returns null when the id is not in the dialog, which the waits use to see a form appear;
        // a wrong type fails with ClassCastException where the caller assigns it.
        return (T) home.findViewById(UtilResources.getId(id));
    }

    private String text(String id) {
        return this.<TextView>v(id).getText().toString();
    }

    /** The game's 210 callbacks so far. */
    private static int logins() {
        // Each finished login adds one "登录成功2" line to the "DaldaRaSdk" log, so the count equals
        // the logins so far in the test.
        return (int) logs("DaldaRaSdk").stream().filter("登录成功2"::equals).count();
    }

    private static ListView dropDown() {
        // The drop-down has its own window, so each window root is searched for "ll_account"; if
        // none has it, the test fails with an AssertionError.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View list = root.findViewById(UtilResources.getId("ll_account"));
            if (list != null) {
                return (ListView) list;
            }
        }
        throw new AssertionError("no drop-down");
    }

    /**
     * Keeps the order of the rows, so the newest-first order of getAll can be compared as a plain
     * list.
     */
    private static List<String> accounts(List<LoginHistory> rows) {
        List<String> list = new ArrayList<>();
        for (LoginHistory row : rows) {
            list.add(row.getAccount());
        }
        return list;
    }
}

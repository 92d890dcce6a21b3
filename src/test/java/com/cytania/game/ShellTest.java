package com.cytania.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.MRNative.game.R;
import com.cytania.game.download.DownLoadGameZip;
import com.cytania.game.download.DownResultInter;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.InitDataContainer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The game shell: agreement, permissions, update check, resource zip, game load and the JSBridge
 * calls the game's script makes.
 */
public class ShellTest extends AppTestBase {

    /**
     * This is the tip text the loading dialog shows when the zip download fails;
     * failedZipDownloadRetriesOnTap both waits for this text and taps it to retry.
     */
    private static final String ZIP_FAILED = "游戏素材下载失败，点击重试！！";

    @Test
    public void agreementIsAskedUntilAgreedThenSkipped() {
        // No agreement is stored yet, so the first start must show the UserAgreementDialog with
        // the clause page loaded in its WebView.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UserAgreementDialog);
        assertEquals(first.getString(R.string.userClauseUrl), shadowOf(find(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        // Refusing must finish the activity before any SDK dialog is made, which is why
        // getSdkDialog() is still null afterwards.
        tap("不同意");
        assertTrue(first.isFinishing());
        assertNull(SdkManager.defaultSDK().getSdkDialog());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Agreeing is stored, so Utils.getAgreementResult reads true and this start goes on to
        // load the game.
        tap("同意");
        assertTrue(Utils.getAgreementResult(second));
        loads(second);

        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the first two starts showed the agreement, so the count stays at 2; the third
        // start, made after the stored agreement, must show none.
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UserAgreementDialog).count());
        loads(third);
    }

    @Test
    public void refusedPermissionsStillStartTheGameOnce() {
        // Phone state granted, storage refused: both permission callbacks come, the game starts once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        startGame();
        assertTrue(logs("XXPermissions").get(0).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(1, count(logs("GameEngine"), "init: "));
        assertEquals(1, count(logs("UMConfigure"), "init: "));
    }

    @Test
    public void grantedPermissionsStartOnceAndAGeneratedDeviceIdIsKept() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = startGame();
        assertTrue(logs("XXPermissions").isEmpty());
        assertEquals(1, count(logs("GameEngine"), "init: "));
        // No phone id or ANDROID_ID here: a UUID is made, stored and sent to the game.
        String id = JSBridge.getUUID(activity);
        // 36 characters is the canonical UUID text form: 32 hex digits and 4 hyphens.
        assertEquals(36, id.length());
        // The first script sent to the game must end with this id, so the generated id is the one
        // the game receives.
        assertTrue(scripts().get(0).endsWith("/" + id + "/20261201')"));
        assertEquals(id, JSBridge.getIMEI());
        // genUUID makes a fresh id and getIMEI must follow it, so the stored id is replaced rather
        // than kept beside the old one.
        String newer = JSBridge.genUUID(activity);
        assertNotEquals(id, newer);
        assertEquals(newer, JSBridge.getIMEI());
    }

    @Test
    public void withoutPhoneStateTheDeviceIdIsAGeneratedOne() {
        // Turning off READ_PHONE_STATE in the TelephonyManager shadow makes the phone id
        // unreadable, so the id must fall back to the stored generated UUID.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        MainActivity activity = startGame();
        assertEquals(36, JSBridge.getIMEI().length());
        assertEquals(JSBridge.getUUID(activity), JSBridge.getIMEI());
    }

    @Test
    public void newerVersionOffersUpdateAndLaterLoadsTheGame() throws Exception {
        // The init data offers gameVersion 2 with a describe text, which the update dialog must
        // show as its message.
        setInit("\"gameVersion\":2,\"describe\":\"修复闪退\"");
        MainActivity activity = launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复闪退", shadowOf(dialog).getMessage().toString());
        // A second of idling without a load shows that the game waits on this dialog; choosing 稍后
        // (later) must let the load go on.
        idleFor(1000);
        assertFalse(activity.isLoad);
        tap("稍后");
        waitFor(() -> activity.isLoad);
    }

    @Test
    public void forcedUpdateHasNoLaterAndUpdateOpensThePackage() throws Exception {
        // forceUpdate 1 must leave the negative (later) button hidden, so there is no way past the
        // dialog.
        setInit("\"gameVersion\":2,\"forceUpdate\":1");
        MainActivity activity = launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Update must start an ACTION_VIEW for the package on the server while the dialog stays
        // up, and the game never loads behind it.
        tap("更新");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(server.baseUrl() + "/files/game.apk", intent.getDataString());
        assertTrue(dialog.isShowing());
        idleFor(1000);
        assertFalse(activity.isLoad);
    }

    @Test
    public void gameLoadsWithTheDownloadedZipAndIsSimulatorTalksToTheScript() throws Exception {
        // No zip is present at the start, so this launch downloads it from the server into
        // zipDir() before the engine starts.
        MainActivity activity = launch().get();
        waitFor(() -> activity.isLoad);
        File zip = new File(zipDir(), "game.zip");
        assertArrayEquals(serverZip(), Files.readAllBytes(zip.toPath()));
        assertTrue(logs("GameEngine").contains("init: 3, expansion path: " + zip.getAbsolutePath()));
        assertTrue(logs("GameEngine").contains("set_option: gameUrl=" + activity.getString(R.string.web_url)));
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) content).getText().toString().startsWith("gameUrl: "));

        // After the load, the loading dialog's bar keeps rising; 700 ms later it must be higher
        // than before but still under 100.
        ProgressBar bar = SdkManager.defaultSDK().getSdkDialog().findViewById(R.id.progress);
        int before = bar.getProgress();
        idleFor(700);
        assertTrue(bar.getProgress() > before && bar.getProgress() < 100);

        // With a link from the server, isSimulator must return false and store the link in mr_url.
        // It must also send two scripts in order: first the device-id script with the current id,
        // then setgametype('MRGame').
        String url = server.baseUrl() + "/platform/login?x=1";
        assertFalse(JSBridge.isSimulator(url));
        assertTrue(scripts().get(0).matches("getAppIMEI\\('(true|false)/" + JSBridge.getIMEI() + "/20261201'\\)"));
        assertEquals("setgametype('MRGame')", scripts().get(1));
        assertEquals(url, JSBridge.mr_url);
        // 400 ms after that call, the loading dialog must be hidden.
        idleFor(400);
        assertFalse(SdkManager.defaultSDK().getSdkDialog().isShowing());
        // A text that isn't a link must leave mr_url at the last link that was seen.
        JSBridge.isSimulator("no link");
        assertEquals(url, JSBridge.mr_url);
    }

    @Test
    public void serverHttpGameUrlReplacesTheBundledOne() throws Exception {
        // An http appGameUrl in the init data must take the place of the bundled R.string.web_url
        // as the engine's gameUrl option.
        setInit("\"appGameUrl\":\"" + server.baseUrl() + "/game/v2.js\"");
        MainActivity activity = launch().get();
        waitFor(() -> activity.isLoad);
        assertTrue(logs("GameEngine").contains("set_option: gameUrl=" + server.baseUrl() + "/game/v2.js"));
    }

    @Test
    public void slowZipDownloadShowsItsProgress() throws Exception {
        // The restart with 100_000 is expected to make the zip arrive slowly enough to read speed,
        // message and percent mid-download. The finally block restarts the server with 0 so later
        // tests get the normal one even if an assertion fails.
        restartServer(100_000);
        try {
            agreed();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> InitDataContainer.getInstance().isInitSuc());
            idleFor(2000);
            Dialog loading = SdkManager.defaultSDK().getSdkDialog();
            TextView speed = loading.findViewById(R.id.tip_speed);
            // The speed text must read a positive whole number of KB/S, so this wait passes only
            // once some bytes have arrived.
            waitFor(() -> speed.getText().toString().matches("速度：[1-9]\\d*KB/S"));
            assertEquals("正在下载游戏素材", ((TextView) loading.findViewById(R.id.tip_msg)).getText().toString());
            int percent = ((ProgressBar) loading.findViewById(R.id.progress)).getProgress();
            assertTrue(percent > 0 && percent < 100);
            // The percent text must match the bar's value; for example, a bar at 42 shows "42%".
            assertEquals(percent + "%", ((TextView) loading.findViewById(R.id.tv_process)).getText().toString());
            waitFor(() -> activity.isLoad);
        } finally {
            restartServer(0);
        }
    }

    @Test
    public void partialZipDownloadResumes() throws Exception {
        // Only the first 100000 bytes of the zip sit in the .temp file when the game starts.
        byte[] whole = serverZip();
        File temp = new File(zipDir(), "game.zip.temp");
        assertTrue(temp.getParentFile().mkdirs());
        Files.write(temp.toPath(), Arrays.copyOf(whole, 100000));
        MainActivity activity = launch().get();
        waitFor(() -> activity.isLoad);
        // The resume request must ask from byte 99990, which is 10 bytes before the end of the
        // part (100000 − 10). The finished zip must still equal the server's, and the .temp file
        // must be gone.
        assertEquals("bytes=99990-", server.lastRange());
        assertArrayEquals(whole, Files.readAllBytes(new File(zipDir(), "game.zip").toPath()));
        assertFalse(temp.exists());

        // A server that ignores the range sends the whole file, which then replaces the part.
        Files.write(new File(zipDir(), "again.zip.temp").toPath(), Arrays.copyOf(whole, 100000));
        HttpServer plain = plainServer(200, whole);
        CountDownLatch done = new CountDownLatch(1);
        try {
            // The download reports through the callback off the test thread, so the latch waits up
            // to 10 seconds for downLoadSucceed. Failures are ignored here and show up only as the
            // timeout.
            new DownLoadGameZip(zipDir().getAbsolutePath() + "/", new DownResultInter() {
                public void downLoadSucceed() {
                    done.countDown();
                }

                public void downLoadProgress(long size, long total, int percent, long speed) {
                }

                public void downFailed(FailedType type) {
                }
            }).downLoad("http://127.0.0.1:" + plain.getAddress().getPort() + "/again.zip", true);
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } finally {
            plain.stop(0);
        }
        // The whole body must replace the 100000-byte part rather than be appended to it, which
        // would make the file longer than the server's.
        assertArrayEquals(whole, Files.readAllBytes(new File(zipDir(), "again.zip").toPath()));
    }

    @Test
    public void failedZipDownloadRetriesOnTap() throws Exception {
        // Moving the server's zip away makes /files/game.zip answer 404, so the download fails.
        // The finally block puts the zip back before the tap, so the retry can succeed.
        File zip = new File(dataDir, "files/game.zip");
        File away = new File(dataDir, "files/away.zip");
        assertTrue(zip.renameTo(away));
        MainActivity activity;
        try {
            activity = launch().get();
            TextView tip = SdkManager.defaultSDK().getSdkDialog().findViewById(R.id.tip_msg);
            waitFor(() -> ZIP_FAILED.contentEquals(tip.getText()));
            assertFalse(activity.isLoad);
        } finally {
            assertTrue(away.renameTo(zip));
        }
        tap(ZIP_FAILED);
        waitFor(() -> activity.isLoad);
        assertArrayEquals(serverZip(), Files.readAllBytes(new File(zipDir(), "game.zip").toPath()));
    }

    @Test
    public void existingZipIsUsedAsItIs() throws Exception {
        // A 3-byte "old" file already in place must be taken as the zip with no size or content
        // check: the game loads at once, the file is left as it is, and no .temp file is made.
        File zip = new File(zipDir(), "game.zip");
        assertTrue(zip.getParentFile().mkdirs());
        Files.write(zip.toPath(), "old".getBytes("UTF-8"));
        MainActivity activity = launch().get();
        assertTrue(activity.isLoad);
        assertEquals("old", new String(Files.readAllBytes(zip.toPath()), "UTF-8"));
        assertFalse(new File(zipDir(), "game.zip.temp").exists());
        assertTrue(logs("GameEngine").contains("init: 3, expansion path: " + zip.getAbsolutePath()));
    }

    @Test
    public void gotowebviewOpensOnlyMarkedUrls() {
        startGame();
        String url = server.baseUrl() + "/clause";
        // Only an argument with the openurl: prefix and a URL after it must open a
        // CommonWebViewDialog on that URL.
        JSBridge.gotowebview("openurl:" + url);
        idleFor(100);
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof CommonWebViewDialog && page.isShowing());
        assertEquals(url, shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        page.dismiss();
        // A bare URL, and a prefix with nothing after it, must open nothing, so the latest dialog
        // is still the one dismissed above.
        JSBridge.gotowebview(url);
        JSBridge.gotowebview("openurl:");
        idleFor(100);
        assertEquals(page, ShadowDialog.getLatestDialog());
    }

    @Test
    public void analyticsBridgesReachTheServices() {
        startGame();
        JSBridge.onUmengEvent("{\"code\":\"level_up\",\"describeKey\":\"level\",\"describeValue\":\"5\"}");
        JSBridge.onUmengPayEvent("{\"code\":\"pay\",\"userid\":\"u1\",\"orderid\":\"o1\",\"item\":\"gem\",\"amount\":\"6\"}");
        JSBridge.onUmengErrorEvent("{\"error\":\"boom\",\"type\":\"js\"}");
        JSBridge.onSetDouYinUserID("u9");
        JSBridge.onDouYinRegisterEvent("{\"type\":\"phone\",\"success\":true}");
        JSBridge.onDouYinPayEvent("{\"type\":\"gem\",\"name\":\"钻石\",\"id\":\"p1\",\"num\":2,\"channel\":\"alipay\",\"money\":\"6\",\"success\":true,\"quota\":6}");
        JSBridge.MTPLogin("{\"accid\":12,\"world\":3,\"roleid\":\"34\"}");
        List<String> umeng = logs("MobclickAgent");
        assertTrue(umeng.contains("onEventObject: level_up {level=5}"));
        // One pay call is expected to give two events, named pay and zfb, each carrying the order
        // id and the amount.
        for (String event : new String[]{"pay", "zfb"}) {
            assertTrue(umeng.stream().anyMatch(m -> m.startsWith("onEventObject: " + event + " {") && m.contains("orderid=o1") && m.contains("amount=6")));
        }
        assertEquals(Arrays.asList("generateCustomLog: boom js"), logs("UMCrash"));
        assertTrue(logs("AppLog").contains("setUserUniqueID: u9"));
        assertEquals(Arrays.asList("onEventRegister: phone true", "onEventPurchase: gem 钻石 p1 2 alipay 6 true 6"), logs("GameReportHelper"));
        // In the expected onUserLogin line, the openId 1234 is accid 12 followed by roleid 34.
        assertTrue(logs("TP2Sdk").contains("onUserLogin: 12 3 1234 34"));
    }

    @Test
    public void sdkBroadcastsReachTheServices() {
        MainActivity activity = startGame();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        // LocalBroadcastManager delivers on the main looper, so idleFor(100) runs the receivers
        // before the logs are read.
        manager.sendBroadcast(new Intent("daldara_register").putExtra("userid", "u7"));
        manager.sendBroadcast(new Intent("daldara_set_userid").putExtra("userid", "u8"));
        manager.sendBroadcast(new Intent("daldara_set_register").putExtra("register", "{\"type\":\"phone\",\"success\":true}"));
        manager.sendBroadcast(new Intent("daldara_set_pay").putExtra("pay",
                "{\"type\":\"gem\",\"name\":\"钻石\",\"id\":\"p1\",\"num\":1,\"money\":\"6\",\"userId\":\"u8\",\"item\":\"gem\",\"payType\":1,\"success\":true,\"quota\":6}"));
        idleFor(100);
        List<String> umeng = logs("MobclickAgent");
        // daldara_register must give two UMeng events: __register with userid, and register with
        // the same id under the register key.
        assertTrue(umeng.contains("onEventObject: __register {userid=u7}"));
        assertTrue(umeng.contains("onEventObject: register {register=u7}"));
        assertTrue(umeng.stream().anyMatch(m -> m.startsWith("onEventObject: __finish_payment") && m.contains("userid=u8")));
        assertTrue(logs("AppLog").contains("setUserUniqueID: u8"));
        // The pay JSON has no channel, so that field is empty and shows as two spaces between 1
        // and 6; the money "6" must reach TurboAgent as 6.0.
        assertEquals(Arrays.asList("onEventRegister: phone true", "onEventPurchase: gem 钻石 p1 1  6 true 6"), logs("GameReportHelper"));
        assertTrue(logs("TurboAgent").containsAll(Arrays.asList("onRegister", "onPay: 6.0")));
    }

    @Test
    public void returnFromBackgroundRunsOnEachResumeOnlyWhenAsked() {
        // returnFromBackground("1") turns on one script per resume and "0" turns it off. The count
        // is 0 after the first resume, 2 after the two resumes while it is on, and still 2 after
        // the resume while it is off.
        ActivityController<MainActivity> controller = launch();
        waitFor(() -> controller.get().isLoad);
        controller.pause().resume();
        assertEquals(0, count(scripts(), "returnFromBackground('')"));
        JSBridge.returnFromBackground("1");
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(2, count(scripts(), "returnFromBackground('')"));
        JSBridge.returnFromBackground("0");
        controller.pause().resume();
        assertEquals(2, count(scripts(), "returnFromBackground('')"));
    }

    /**
     * Starts the game as agreed before and lets the init screen report; the game may still load.
     */
    private static ActivityController<MainActivity> launch() {
        agreed();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> InitDataContainer.getInstance().isInitSuc());
        // Two seconds of idling after init lets tests check the update dialog or isLoad right
        // after this returns.
        idleFor(2000);
        return controller;
    }

    private static File zipDir() {
        // The LayaZip folder sits in the app's data folder, which is the parent of its cache dir,
        // so it lies beside the cache rather than inside it.
        return new File(RuntimeEnvironment.getApplication().getCacheDir().getParentFile(), "LayaZip");
    }

    private static byte[] serverZip() throws Exception {
        // This is the file the account server builds and serves from dataDir/files, used as the
        // reference for downloaded bytes.
        return Files.readAllBytes(new File(dataDir, "files/game.zip").toPath());
    }

    private static int count(List<String> lines, String prefix) {
        // Lines are matched by prefix, not equality, so log lines with different argument tails
        // still count.
        return (int) lines.stream().filter(line -> line.startsWith(prefix)).count();
    }
}

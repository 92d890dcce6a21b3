/*
 * Checks the SDK core: the init screen and the game load, init refusal and an unreachable server,
 * the back key, the game timer, progress dialogs and the JSON decoder. Each test builds
 * MainActivity itself after agreed(), waits for InitDataContainer to report success, and then
 * advances the main looper with idleFor through the splash, the progress bar and the timer
 * periods. The exit path is seen through NoExit, a SecurityManager that turns System.exit into a
 * SecurityException carrying the status, so the test survives the exit and can check what ran just
 * before it.
 */
package com.cytania.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.MRNative.game.R;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.inter.GameTimer;
import com.daldara.game.sdk.util.DaldaRaProgress;
import com.daldara.game.sdk.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;


/**
 * The SDK core: init (101 / 103), the loading screen, the back key, the game timer, status queries.
 */
public class SdkTest extends AppTestBase {

    @Test
    public void initShowsTheInitScreenThenLoadsTheGame() {
        agreed();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(SdkManager.defaultSDK().getSdkDialog().isShowing());
        assertNotNull(SdkManager.defaultSDK().getSdkDialog().findViewById(R.id.ll_init_bg));
        // The bridge reports no init success while the init screen is up.
        assertFalse(JSBridge.onIsBoRanInitSuccrss());

        waitFor(() -> InitDataContainer.getInstance().isInitSuc());
        // A successful init answer alone is not enough; the bridge waits until the game has
        // loaded.
        assertFalse(JSBridge.onIsBoRanInitSuccrss());
        idleFor(2000);
        waitFor(() -> activity.isLoad);
        assertTrue(JSBridge.onIsBoRanInitSuccrss());
        // The channel comes back as "mr_official" once the game has loaded.
        assertEquals("mr_official", SdkManager.getChannel());
        ProgressBar bar = SdkManager.defaultSDK().getSdkDialog().findViewById(R.id.progress);
        idleFor(1000);
        // After a further second the loading bar has moved past 5.
        assertTrue(bar.getProgress() > 5);
        JSBridge.isSimulator("");
        idleFor(400);
        // 400 ms after the isSimulator call, the SDK dialog is gone.
        assertFalse(SdkManager.defaultSDK().getSdkDialog().isShowing());
    }

    @Test
    public void initRefusedOrServerDownReports103AndOffersExitThenBackExitsAtOnce() throws Exception {
        // An init answer with status 0 is treated as a failed init.
        setInit("\"status\":0,\"msg\":\"游戏已下架\"");
        agreed();
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertInitFailed(refused);
        // After a failed init, the back key finishes the activity at once and asks nothing.
        assertTrue(refused.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(refused.isFinishing());

        // With the server stopped, the init request itself fails.
        server.stop();
        try {
            // Reset so that the wait below sees the new dialog, not the one from the refused init.
            ShadowAlertDialog.reset();
            MainActivity down = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertInitFailed(down);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("初始化失败"));
        } finally {
            // Restarted in finally, so later tests find a running server even if this part fails.
            restartServer(0);
        }
    }

    private static void assertInitFailed(MainActivity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Both refusal and a down server show the same message and a single "退出" button.
        assertEquals("游戏初始化失败，请检查网络", shadowOf(dialog).getMessage().toString());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(JSBridge.onIsBoRanInitSuccrss());
        assertFalse(activity.isLoad);
    }

    @Test
    public void backKeyAsksOnceInitHasSucceeded() {
        MainActivity activity = startGame();
        // Keys other than back are not handled, so onKeyDown returns false.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏？", shadowOf(ask).getMessage().toString());
        // The negative button closes the question and leaves the game running.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        SecurityManager old = System.getSecurityManager();
        // NoExit stays installed only until finally, where the previous manager is put back.
        System.setSecurityManager(new NoExit());
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleFor(10);
            // Reached only if the positive button did not exit.
            fail("no exit");
        } catch (SecurityException exit) {
            // The message carries the status given to System.exit, here 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        // appcallexitgame() is the last script the game gets before the exit.
        assertEquals("appcallexitgame()", scripts().get(scripts().size() - 1));
        assertTrue(activity.isFinishing());
    }

    /**
     * Stops System.exit so that the test sees the app exit.
     */
    private static class NoExit extends SecurityManager {
        @Override
        public void checkExit(int status) {
            // Throws in place of exiting, so the caller unwinds back to the test.
            throw new SecurityException("exit " + status);
        }

        @Override
        public void checkPermission(Permission perm) {
        }
    }

    @Test
    public void gameTimerToastsEachPeriodAndPausesWithTheActivity() {
        agreed();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> InitDataContainer.getInstance().isInitSuc());
        idleFor(2000);
        waitFor(() -> controller.get().isLoad);
        controller.get().startTimer();
        // 181 s covers one 180 s period; the toast shows the period and the running total, 180 and
        // 180.
        idleFor(181_000);
        assertEquals("上传游戏时间成功！180---180", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();

        controller.pause();
        // While paused, 200 s pass with no new toast.
        idleFor(200_000);
        assertEquals(shown, ShadowToast.shownToastCount());
        controller.resume();
        idleFor(181_000);
        // After resuming, the total goes on from the earlier 180 to 360, so time before the pause
        // is kept.
        assertEquals("上传游戏时间成功！180---360", ShadowToast.getTextOfLatestToast());

        // The same timer started again: it goes on counting, once a second.
        List<Integer> calls = new ArrayList<>();
        GameTimer timer = new GameTimer() {
            @Override
            public void callTask(int state, int gameTime) {
                calls.add(gameTime);
            }
        };
        SdkManager.defaultSDK().startTimer(timer);
        SdkManager.defaultSDK().startTimer(timer);
        idleFor(361_000);
        // The listener was started twice yet gets one call per 180 s, at 180 and 360, not two
        // calls per period.
        assertEquals(List.of(180, 360), calls);
    }

    @Test
    public void progressDialogsCanBeDismissedAndShowOverTheCurrentScreen() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.getInstance().showProgress(first, "正在登录");
        Utils.getInstance().showProgress(first, "加载中...");
        // One dismiss after two shows leaves no progress dialog showing.
        Utils.getInstance().dismissProgress();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        DaldaRaProgress.getInstance(first).showProgress("正在登录");
        DaldaRaProgress.getInstance(first).dismissProgress();
        first.finish();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        DaldaRaProgress.getInstance(second).showProgress("正在登录");
        // getInstance with a new activity shows the dialog over that activity, not over the
        // finished first one.
        assertSame(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void jsonDecoderGivesMutableNestedMapsOrTheDefault() {
        Map<String, Object> map = new JsonObjectCoder().decode("{\"a\":{\"b\":[1,\"x\"]},\"n\":null}", null);
        // Nested objects come back as maps and arrays as lists, keeping the integer 1 and the
        // string "x".
        assertEquals(List.of(1, "x"), ((Map<?, ?>) map.get("a")).get("b"));
        // A JSON null keeps its key in the map.
        assertTrue(map.containsKey("n"));
        map.put("c", true);
        // Text that is not JSON gives back the default passed in, here null.
        assertNull(new JsonObjectCoder().decode("<html>", null));
        // A null input returns the very default instance that was passed in.
        assertSame(Map.of(), new JsonObjectCoder().decode(null, Map.of()));
    }
}

package com.cytania.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import standin.AccountServer;

/**
 * The program's start (not a test: the suite leaves it out). Starts the stand-in server, launches
 * MainActivity under Robolectric, then does what -Dsteps says, printing after each step what the
 * windows show and what the app logged. Steps, comma-separated: a text to tap; wait:SECONDS;
 * type:VIEW_ID=TEXT; check:VIEW_ID; back; js:JSBridge method (js:NAME or js:NAME=ARGUMENT);
 * sms:PHONE (the code the server sent).
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private int logsShown;
    private int toastsShown;
    private AccountServer server;

    @Test
    public void run() throws Exception {
        server = new AccountServer(AppTestBase.PORT, new File("stubs/server"), 100000);
        server.start();
        try {
            activities.push(Robolectric.buildActivity(MainActivity.class).setup());
            show("launch MainActivity");
            String steps = System.getProperty("steps", "");
            for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
                step(step.trim());
                show(step);
            }
        } finally {
            server.stop();
        }
    }

    private void step(String step) throws Exception {
        if (step.startsWith("wait:")) {
            long end = System.currentTimeMillis() + (long) (Double.parseDouble(step.substring(5)) * 1000);
            while (System.currentTimeMillis() < end) {
                AppTestBase.idleFor(50);
                Thread.sleep(50);
                follow();
            }
        } else if (step.startsWith("type:")) {
            String[] parts = step.substring(5).split("=", 2);
            ((EditText) byId(parts[0])).setText(parts[1]);
        } else if (step.startsWith("check:")) {
            ((CheckBox) byId(step.substring(6))).setChecked(true);
        } else if (step.equals("back")) {
            Activity top = activities.peek().get();
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.startsWith("js:")) {
            String[] parts = step.substring(3).split("=", 2);
            if (parts.length == 1) {
                JSBridge.class.getMethod(parts[0]).invoke(null);
            } else {
                Method method = JSBridge.class.getMethod(parts[0], String.class);
                Object result = method.invoke(null, parts[1]);
                if (method.getReturnType() != void.class) {
                    System.out.println("  returns: " + result);
                }
            }
        } else if (step.startsWith("sms:")) {
            System.out.println("  SMS code: " + server.codeFor(step.substring(4)));
            return;
        } else {
            AppTestBase.tap(step);
        }
        AppTestBase.idleFor(100);
        follow();
    }

    /**
     * Starts the activities that were started and closes the finished ones, as the system would:
     * the top activity is resumed, the ones below it paused.
     */
    private void follow() {
        List<Intent> started = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : activities) {
            for (Intent intent; (intent = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
                started.add(intent);
            }
        }
        boolean top = true;
        for (Iterator<ActivityController<? extends Activity>> it = activities.iterator(); it.hasNext(); top = false) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                (top ? controller.pause() : controller).stop().destroy();
                it.remove();
                if (top && !activities.isEmpty()) {
                    activities.peek().resume();
                }
            }
        }
        for (Intent intent : started) {
            if (intent.getComponent() == null || activities.isEmpty()) {
                System.out.println("  opens outside the app: " + intent);
            } else {
                activities.peek().pause();
                activities.push(Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent).setup());
            }
        }
    }

    private static View byId(String name) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View view = root.findViewById(UtilResources.getId(name));
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + name);
    }

    private void show(String step) {
        System.out.println("\n== " + step + (activities.isEmpty() ? " (app closed)" : " (" + activities.peek().get().getClass().getSimpleName() + ")"));
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown()) {
                StringBuilder sb = new StringBuilder();
                describe(root, sb);
                System.out.println("  [window]" + sb);
            }
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            System.out.println("  toast (latest): " + ShadowToast.getTextOfLatestToast());
            toastsShown = ShadowToast.shownToastCount();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(logsShown, ShadowLog.getLogs().size())) {
            if (!item.tag.equals("LifecycleMonitor") && !item.tag.startsWith("Window")) {
                System.out.println("  log " + item.tag + ": " + item.msg);
            }
        }
        logsShown = ShadowLog.getLogs().size();
    }

    private static void describe(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            sb.append(" <page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('>');
        } else if (view instanceof EditText && ((EditText) view).length() == 0) {
            sb.append(" | edit (").append(((EditText) view).getHint()).append(')');
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            String kind = view instanceof CheckBox ? (((CheckBox) view).isChecked() ? "[x]" : "[ ]")
                    : view instanceof EditText ? "edit" : view.isClickable() ? "button" : "";
            sb.append(" | ").append(kind).append(kind.isEmpty() ? "" : " ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}

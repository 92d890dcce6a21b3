package com.cytania.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import org.robolectric.RuntimeEnvironment;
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
import java.util.function.BooleanSupplier;

import standin.AccountServer;

/**
 * The program's start (not a test: the suite leaves it out). Starts the stand-in server, launches
 * MainActivity under Robolectric (with the launch extras of -Dextras=KEY=VALUE,KEY=VALUE), then
 * does what -Dsteps says, printing after each step what the windows show and what the app logged.
 * Steps, split at commas outside {...}: a text to tap (in a list, its row); tap:VIEW_ID;
 * wait:SECONDS; type:VIEW_ID=TEXT (type:VIEW_ID=sms:PHONE types the code the server sent);
 * check:VIEW_ID; back (to the window in front); js:JSBridge method (js:NAME or js:NAME=ARGUMENT);
 * page:NAME.METHOD or page:NAME.METHOD=A|B (the JavaScript interface NAME of the page in front, as its
 * button calls it); sms:PHONE (prints the code the server sent).
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private int logsShown;
    private int toastsShown;
    private AccountServer server;
    /** What the last step answered (a call's return, an SMS code), printed with its screen. */
    private String answer;

    @Test
    public void run() throws Exception {
        server = new AccountServer(AppTestBase.PORT, new File("stubs/server"), 100000);
        server.start();
        try {
            Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
            String extras = System.getProperty("extras", "");
            for (String extra : extras.isEmpty() ? new String[0] : extras.split(",")) {
                String[] parts = extra.split("=", 2);
                launch.putExtra(parts[0].trim(), parts[1]);
            }
            activities.push(Robolectric.buildActivity(MainActivity.class, launch).setup());
            show("launch MainActivity");
            String steps = System.getProperty("steps", "");
            for (String step : steps.isEmpty() ? new ArrayList<String>() : split(steps)) {
                step(step.trim());
                show(step);
            }
        } finally {
            server.stop();
        }
    }

    private void step(String step) throws Exception {
        if (step.startsWith("wait:")) {
            pass(Double.parseDouble(step.substring(5)), () -> false);
        } else if (step.startsWith("type:")) {
            String[] parts = step.substring(5).split("=", 2);
            ((EditText) byId(parts[0])).setText(parts[1].startsWith("sms:") ? sms(parts[1].substring(4)) : parts[1]);
        } else if (step.startsWith("check:")) {
            ((CheckBox) byId(step.substring(6))).setChecked(true);
        } else if (step.startsWith("tap:")) {
            byId(step.substring(4)).performClick();
        } else if (step.equals("back")) {
            View front = front();
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.startsWith("page:")) {
            String[] parts = step.substring(5).split("=", 2);
            int dot = parts[0].indexOf('.');
            WebView page = AppTestBase.find(front(), WebView.class);
            if (page == null) {
                throw new IllegalArgumentException("no web page in front");
            }
            Object result = AppTestBase.js(page, parts[0].substring(0, dot), parts[0].substring(dot + 1),
                    (Object[]) (parts.length == 1 ? new String[0] : parts[1].split("\\|", -1)));
            answer = result != null ? "returns: " + result : null;
        } else if (step.startsWith("js:")) {
            String[] parts = step.substring(3).split("=", 2);
            Method method = parts.length == 1 ? JSBridge.class.getMethod(parts[0]) : JSBridge.class.getMethod(parts[0], String.class);
            Object result = parts.length == 1 ? method.invoke(null) : method.invoke(null, parts[1]);
            answer = method.getReturnType() != void.class ? "returns: " + result : null;
        } else if (step.startsWith("sms:")) {
            answer = "SMS code: " + sms(step.substring(4));
            return;
        } else {
            AppTestBase.tap(step);
        }
        AppTestBase.idleFor(100);
        follow();
    }

    /** Lets time pass, as it does for a person, for so many seconds or until done. */
    private void pass(double seconds, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            AppTestBase.idleFor(50);
            Thread.sleep(50);
            follow();
        }
    }

    /** The code the server sent to the phone, once it has come (up to 5 s). */
    private String sms(String phone) throws InterruptedException {
        pass(5, () -> server.codeFor(phone) != null);
        return server.codeFor(phone);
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
                IBinder token = controller.get().getActivityToken();
                (top ? controller.pause() : controller).stop().destroy();
                // As the system does, the windows that the activity left (its dialogs) go with it.
                WindowManagerGlobal.getInstance().closeAll(token, null, null);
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
                // A web page that the new screen shows loads, as on a device.
                WebView page = AppTestBase.find(activities.peek().get().getWindow().getDecorView(), WebView.class);
                if (page != null) {
                    AppTestBase.pageLoads(page);
                }
            }
        }
    }

    /** The shown view with this id, in the window nearest the front. */
    private static View byId(String name) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(UtilResources.getId(name));
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + name);
    }

    /**
     * The window in front, which gets the keys: the top activity's newest dialog, else the
     * activity's own window, which lies below its dialogs.
     */
    private View front() {
        Activity top = activities.peek().get();
        View front = top.getWindow().getDecorView();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if (root.isShown() && params.token == top.getActivityToken() && params.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                front = root;
            }
        }
        return front;
    }

    /** Splits the steps at commas outside {...}, so that a JSON argument stays whole. */
    private static List<String> split(String steps) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < steps.length(); i++) {
            char c = steps.charAt(i);
            depth += c == '{' ? 1 : c == '}' ? -1 : 0;
            if (c == ',' && depth == 0) {
                parts.add(steps.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(steps.substring(start));
        return parts;
    }

    private void show(String step) {
        System.out.println("\n== " + step + (activities.isEmpty() ? " (app closed)" : " (" + activities.peek().get().getClass().getSimpleName() + ")"));
        if (answer != null) {
            System.out.println("  " + answer);
            answer = null;
        }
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

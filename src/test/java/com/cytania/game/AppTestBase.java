package com.cytania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.LoginDataContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.AccountServer;

/**
 * Runs the app under Robolectric against the stand-in server on this machine, where the string
 * resources point. Static state of the app (singletons) is cleared before each test, as a new
 * process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final int PORT = 18931;
    protected static final String ID_NUMBER = "110101199001011234";
    protected static AccountServer server;
    protected static File dataDir;

    @Before
    public void startServerAndReset() throws Exception {
        if (server == null) {
            dataDir = Files.createTempDirectory("standin").toFile();
            Files.copy(Paths.get("stubs/server/init.json"), new File(dataDir, "init.json").toPath());
            server = new AccountServer(PORT, dataDir, 0);
            server.start();
        }
        setInit("");
        renew(SdkManager.defaultSDK());
        renew(LoginDataContainer.getInstance());
        SdkManager.payData = null;
        MyApplication.isBoRanSuccess = false;
        MyApplication.isBoRanLoginSuccess = false;
        JSBridge.mMainActivity = null;
        clear(InitDataContainer.class, "mInstance");
        clear(com.daldara.game.sdk.util.UserCookies.class, "mUserCookies");
        clear(com.daldara.game.sdk.util.Utils.class, "sdkUtils");
        clear(com.daldara.game.sdk.util.UtilSharedPreferences.class, "instance");
        clear(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
        JSBridge.m_Handler = new android.os.Handler(Looper.getMainLooper());
        JSBridge.mr_url = "";
        ShadowLog.clear();
    }

    /**
     * A new server on the same port and data, serving the zip at this speed (0: no limit).
     */
    protected static void restartServer(int zipBytesPerSecond) {
        server.stop();
        server = new AccountServer(PORT, dataDir, zipBytesPerSecond);
        server.start();
    }

    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Overrides fields of the init reply (the last of two equal keys counts); "" restores the shipped one.
     * Example: "\"gameVersion\":9".
     */
    protected static void setInit(String fields) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/init.json")), "UTF-8").trim();
        if (!fields.isEmpty()) {
            json = json.substring(0, json.lastIndexOf('}')) + "," + fields + "}";
        }
        Files.write(new File(dataDir, "init.json").toPath(), json.getBytes("UTF-8"));
    }

    /**
     * A server on this machine that answers every request with this status and body and reads no
     * request header, as a plain file or API server may; stop it after use.
     */
    protected static HttpServer plainServer(int status, byte[] body) throws IOException {
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", ex -> {
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        plain.start();
        return plain;
    }

    protected static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Gives a singleton the fields of a new instance.
     */
    private static void renew(Object instance) throws Exception {
        Constructor<?> constructor = instance.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Field field : instance.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(instance, field.get(fresh));
            }
        }
    }

    protected static void agreed() {
        Utils.setAgreementResult(RuntimeEnvironment.getApplication(), true);
    }

    /**
     * Runs the main looper until the condition holds; work on other threads (HTTP) may post to it.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Launches the game and waits until the engine view holds the content.
     */
    protected static MainActivity startGame() {
        agreed();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        loads(activity);
        JSBridge.isSimulator("http://127.0.0.1:" + PORT + "/platform/login");
        idleFor(500);
        return activity;
    }

    /**
     * Lets time pass until the engine view holds the content: the init screen reports 2 s after
     * this start's /init reply, which may come after an earlier start's init has succeeded.
     */
    protected static void loads(MainActivity activity) {
        waitFor(() -> {
            idleFor(100);
            return activity.isLoad;
        });
    }

    /**
     * Starts the activity that "from" started last, as the system would.
     */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent).setup().get();
    }

    protected static List<String> scripts() {
        List<String> list = new ArrayList<>();
        for (String msg : logs("ConchJNI")) {
            list.add(msg.replace("RunJS: ", ""));
        }
        return list;
    }

    protected static List<String> logs(String tag) {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            list.add(item.msg);
        }
        return list;
    }

    /**
     * The web view that an SDK screen shows.
     */
    protected static WebView webView(Activity activity) {
        return (WebView) shadowOf(activity).getContentView();
    }

    /**
     * The page that the view was last told to load comes: its client hears it start and finish.
     */
    protected static void pageLoads(WebView page) {
        String url = shadowOf(page).getLastLoadedUrl();
        page.getWebViewClient().onPageStarted(page, url, null);
        page.getWebViewClient().onPageFinished(page, url);
    }

    /**
     * Calls the page's JavaScript interface as its script would, then runs what it posted.
     */
    protected static Object js(WebView view, String name, String method, Object... args) throws Exception {
        Object target = shadowOf(view).getJavascriptInterface(name);
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                Object result = m.invoke(target, args);
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new AssertionError("no " + method);
    }

    /**
     * A new account on the server, made as another device would, optionally with an identity
     * (then its login skips the identity view); returns the server's reply.
     */
    protected static Map<String, Object> account(String name, String password, boolean withIdentity) throws Exception {
        Map<String, Object> reply = post("/register/user_name", "userName=" + name + "&userTemp="
                + URLEncoder.encode(new MD5Encode().authEncode(password, "AUTH_KEY_PLACEHOLDER"), "UTF-8"));
        assertEquals(reply.toString(), 1, reply.get("status"));
        if (withIdentity) {
            post("/user/bind_identify", "realName=a&identify=" + ID_NUMBER + "&userToken=" + reply.get("userToken"));
        }
        return reply;
    }

    private static Map<String, Object> post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return new JsonObjectCoder().decode(new String(c.getInputStream().readAllBytes(), "UTF-8"), null);
    }

    protected static String unique(String prefix) {
        return String.format("%s%010d", prefix, System.nanoTime() % 10_000_000_000L);
    }

    protected static String phone() {
        return String.format("13%09d", System.nanoTime() % 1_000_000_000L);
    }

    /**
     * The view showing this text in any window, newest window first.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(String text) {
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), v -> v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText()));
            if (found != null) {
                return (T) found;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    /**
     * The first view of this type in the tree, or null.
     */
    protected static <T extends View> T find(View view, Class<T> type) {
        return type.cast(find(view, type::isInstance));
    }

    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the view showing this text, or the clickable group around it, or the list row it is in,
     * as a touch would.
     */
    protected static void tap(String text) {
        View target = view(text);
        while (!target.hasOnClickListeners() && !(target.getParent() instanceof AdapterView) && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (target.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            assertTrue(text, list.performItemClick(target, position, list.getItemIdAtPosition(position)));
        } else {
            assertTrue(text, target.performClick());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Runs the game screen. It first shows a user-agreement dialog if needed and requests storage and
 * phone-state permissions. It then starts third-party SDKs and the DaldaRa SDK; that SDK's init
 * callback checks versions, may download a resource zip, and finally starts the LayaAir GameEngine
 * view on a game URL. mUserInitRes, mPlugin, gameView and isLoad are filled along this chain, so
 * lifecycle callbacks reach the engine only after initWeb has set isLoad. Lifecycle events also go
 * to the SDK and analytics agents. Back-key, logout and reload requests go through SdkManager
 * callbacks and JavaScript run by ConchJNI.
 */
package com.cytania.game;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.MRNative.game.R;
import com.bytedance.applog.AppLog;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.kwai.monitor.log.TurboAgent;
import com.daldara.game.sdk.SDKCallbackListenerNullException;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.bean.UserInitRes;
import com.daldara.game.sdk.inter.GameTimer;
import com.daldara.game.sdk.util.data.ThirdUser;
import com.tencent.tersafe2.TP2Sdk;
import com.cytania.game.common.GameLoadViewImpl;
import com.cytania.game.common.GameLoadViewInter;
import com.cytania.game.common.LocalBroadcastUtils;
import com.cytania.game.download.DownLoadGameZip;
import com.cytania.game.download.DownResultInter;
import com.cytania.game.download.FileUtils;
import com.cytania.game.third.ThirdSdkUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import layaair.game.IMarket.IPlugin;
import layaair.game.Market.GameEngine;
import layaair.game.browser.ConchJNI;

public class MainActivity extends Activity {

    /**
     * Engine plugin, which stays null until initWeb creates it. Every engine call elsewhere is
     * guarded by isLoad so it never touches the null plugin.
     */
    private IPlugin mPlugin = null;
    private View gameView;
    /**
     * Set to true only at the end of initWeb, once the engine view exists. onPause, onResume and
     * onDestroy check it before forwarding to mPlugin.
     */
    boolean isLoad = false;
    /**
     * Set from outside through setReLogin. While true, every resume of a loaded engine runs
     * returnFromBackground('') in the game's JavaScript, because nothing in this class resets it.
     */
    private boolean reLogin = false;
    private GameLoadViewInter gameLoadViewInter;
    /**
     * Makes init a one-time step per activity instance, even if the permission callbacks reach it
     * more than once.
     */
    private boolean hasInit;
    /**
     * Resource-zip address from resources. When it is empty, the game starts straight from the web
     * URL with no zip download.
     */
    private String zipDownUrl;
    /**
     * User init result from the SDK, stored when the init callback receives type 101. initWeb
     * reads it, so no path may reach initWeb before that callback.
     */
    private UserInitRes mUserInitRes;

    public void setReLogin(boolean reLogin) {
        this.reLogin = reLogin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestFeature must run before any content is set. The content view is only set later in
        // initWeb, so this order holds.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideBottomUIMenu(getWindow().getDecorView());
        // Puts this activity and the mr_url login string into JSBridge's static fields before the
        // engine is created in initWeb.
        JSBridge.mMainActivity = this;
        JSBridge.mr_url = getResources().getString(R.string.sdk_login);
        zipDownUrl = getString(R.string.expansion_main_path);
        // Without a stored agreement result, the dialog decides what happens. State 1 goes on to
        // the permission request; any other state dismisses the dialog and finishes the activity.
        if (!Utils.getAgreementResult(getApplicationContext())) {
            UserAgreementDialog userAgreementDialog = new UserAgreementDialog(MainActivity.this, getString(R.string.userClauseUrl));
            userAgreementDialog.setAgreementDialogInter(dialogState -> {
                if (dialogState == 1) {
                    applyPermission();
                } else {
                    userAgreementDialog.dismiss();
                    finish();
                }
            });
            userAgreementDialog.show();
        } else {
            applyPermission();
        }
    }

    private void applyPermission() {
        String permission = getString(R.string.permission);
        // Requests storage and phone-state permissions together. Both callbacks below lead either
        // to init or to ending the process.
        XXPermissions.with(this)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .permission(Manifest.permission.READ_PHONE_STATE)
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        if (all) {
                            init();
                        } else {
                            // The permission string resource works as a switch. "0" lets the game
                            // continue with only part of the permissions or none; any other value
                            // finishes the activity and kills the process.
                            if ("0".equals(permission)) {
                                init();
                            } else {
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if ("0".equals(permission)) {
                            init();
                        } else {
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                });
    }

    /**
     * Starts third-party SDKs, then the engine chain, then the SDK broadcast receiver. The
     * synchronized check of hasInit keeps this from running twice.
     */
    private synchronized void init() {
        if (hasInit) return;
        hasInit = true;
        ThirdSdkUtils thirdSdkUtils = new ThirdSdkUtils(getApplicationContext());
        thirdSdkUtils.init();
        initEngine();
        LocalBroadcastUtils mLocalBroadcast = new LocalBroadcastUtils(getApplicationContext());
        mLocalBroadcast.registerSdkBroadcast();
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        // System bars can reappear while the window lacks focus, for example behind a dialog. The
        // immersive flags are set again on the window and on the game view each time focus
        // returns.
        if (focus) {
            hideBottomUIMenu(getWindow().getDecorView());
            if (null != gameView) {
                hideBottomUIMenu(gameView);
            }
        }
    }

    public void showCommonWebView(String url) {
        CommonWebViewDialog commonWebViewDialog = new CommonWebViewDialog(MainActivity.this, url);
        commonWebViewDialog.show();
    }

    /**
     * Sets the window's fullscreen flag on every call. On API 21 and above it also hides the
     * navigation bar with sticky immersive flags; on API 16 to 20 it sets only the fullscreen UI
     * flag, and below 16 only the window flag applies.
     */
    protected void hideBottomUIMenu(View view) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Must run on the main thread because it calls setContentView. zipPath is an empty string when
     * there is no resource zip, and res must not be null.
     */
    private void initWeb(UserInitRes res, String zipPath) {
        gameLoadViewInter.startLoadingGame();
        RuntimeProxy proxy = new RuntimeProxy(this);
        proxy.setExpansionMainPath(zipPath);
        mPlugin = new GameEngine(this);
        mPlugin.game_plugin_set_runtime_proxy(proxy);
        mPlugin.game_plugin_set_option("localize", "false");//本地模式与网络模式
        if (TextUtils.isEmpty(res.getAppGameUrl()) || !res.getAppGameUrl().startsWith("http")) {
            mPlugin.game_plugin_set_option("gameUrl", getString(R.string.web_url));
        } else {
            mPlugin.game_plugin_set_option("gameUrl", res.getAppGameUrl());
        }
        mPlugin.game_plugin_init(3);
        gameView = mPlugin.game_plugin_get_view();
        setContentView(gameView);
        hideBottomUIMenu(gameView);
        // Set only after the view is attached, so the lifecycle methods forward to the engine only
        // once it is fully created.
        isLoad = true;
    }


    /**
     * Calls SdkManager's onCreate first because other SDK calls need it. MRGameInit then starts
     * SDK init, and afterwards the loading view is created; its reloadDown runs downLoadZip again
     * with the same URL.
     */
    public void initEngine() {
        //SDK的初始化操作，如果要调用其他方法，请先完成SDK的初始化
        SdkManager.defaultSDK().onCreate(this);
        //MR沙盒平台的初始化
        MRGameInit();
        //初始化游戏加载进度条
        gameLoadViewInter = new GameLoadViewImpl() {
            @Override
            public void reloadDown() {
                //重新下载游戏资源文件
                downLoadZip(zipDownUrl);
            }
        };
        TP2Sdk.initEx(0, "YOUR_TP2_APP_KEY");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkManager.defaultSDK().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The engine exists only after initWeb, so pausing before then skips the plugin and still
        // forwards the pause to the SDKs.
        if (isLoad)
            mPlugin.game_plugin_onPause();

        SdkManager.defaultSDK().onPause(this);
        MobclickAgent.onPause(this);
        TP2Sdk.onAppPause();
        AppLog.onPause(this);
        TurboAgent.onPagePause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isLoad) {
            mPlugin.game_plugin_onResume();
            if (reLogin) {
                ConchJNI.RunJS("returnFromBackground('')");
            }

        }
        if (null != gameView) {
            hideBottomUIMenu(gameView);
        }
        SdkManager.defaultSDK().onResume(this);
        MobclickAgent.onResume(this);
        TP2Sdk.onAppResume();
        AppLog.onResume(this);
        TurboAgent.onPageResume(this);
    }

    @Override
    protected void onDestroy() {
        // Destroys the engine only if it was created, before the SDK's own onDestroy.
        if (isLoad)
            mPlugin.game_plugin_onDestory();

        SdkManager.defaultSDK().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkManager.defaultSDK().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkManager.defaultSDK().onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //SDK的onStop
        SdkManager.defaultSDK().onStop(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //SDK的onNewIntent
        SdkManager.defaultSDK().onNewIntent(this, intent);
    }

    private void MrInitFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the only way out is the button that finishes the
        // activity and exits the JVM.
        builder.setMessage("游戏初始化失败，请检查网络").setCancelable(false).setPositiveButton("退出", (dialog, which) -> {
            finish();
            System.exit(0);
        });
        builder.create().show();
    }

    //点击物理键退出游戏
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is handled through SdkManager.exitGame, and its return value
                // decides whether the key is used up. The callback picks how the game exits.
                return SdkManager.defaultSDK().exitGame(this, keyCode, event, (type, message) -> {
                    switch (type) {
                        // Type 243 asks for confirmation first. On confirm it runs
                        // appcallexitgame() in the game's JavaScript before finishing and exiting,
                        // so the game can react before the process ends.
                        case 243:
                            //弹窗确认后退出游戏
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setMessage("是否退出游戏？")
                                    .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                                    .setPositiveButton("确定", (dialog, which) -> {
                                        ConchJNI.RunJS("appcallexitgame()");
                                        finish();
                                        System.exit(0);
                                    }).create().show();
                            break;
                        // Type 241 ends the process at once with no prompt.
                        case 241:
                            //直接结束进程
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            break;
                    }
                });
            // Keys other than back return false, so the system gets them.
            default:
                return false;
        }
    }


    /**
     * Sets up SDK init with the app id, key and domains from resources. On type 101 it fetches the
     * user init result, then either starts the game or downloads the zip. Type 103 and any other
     * type set the failure flag and show the exit dialog.
     */
    public void MRGameInit() {
        //SDK的初始化参数,isDubug需要外部测试时，请传true
        try {
            DaldaRaSdkSetting daldaRaSdkSetting = new DaldaRaSdkSetting();
            daldaRaSdkSetting.setAppid(getString(R.string.mr_id));
            daldaRaSdkSetting.setAppkey(getString(R.string.mr_key));
            daldaRaSdkSetting.setDEBUG(false);
            daldaRaSdkSetting.setOrientation(0);
            SdkManager.defaultSDK().initSDK(this, daldaRaSdkSetting, getResources().getString(R.string.new_user_domain), getResources().getString(R.string.new_user_domain_test), getResources().getString(R.string.new_pay_domain), getResources().getString(R.string.new_pay_domain_test), (type, message) -> {
                switch (type) {
                    case 101:
                        mUserInitRes = SdkManager.defaultSDK().getUserInitRes();
                        // If the package lookup fails, the local version is taken as 1000.
                        int value = 1000;
                        try {
                            value = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }
                        // For example, a server version of 6 against a local 5 shows UpdateDialog,
                        // and startup continues only from its callback. Equal or lower versions go
                        // straight on to the same zip-or-web choice.
                        if (mUserInitRes.getVersionCode() > value) {
                            //有新版本时先弹出更新提示
                            new UpdateDialog(this, mUserInitRes, () -> {
                                if (TextUtils.isEmpty(zipDownUrl)) {
                                    initWeb(mUserInitRes, "");
                                } else {
                                    downLoadZip(zipDownUrl);
                                }
                            }).show();
                        } else {
                            if (TextUtils.isEmpty(zipDownUrl)) {
                                initWeb(mUserInitRes, "");
                            } else {
                                downLoadZip(zipDownUrl);
                            }
                        }
                        Log.i(SdkManager.DaldaRaSdkTag, "初始化成功");
                        Log.i(SdkManager.DaldaRaSdkTag, "当前渠道为：" + SdkManager.getChannel());
                        // Static result flag kept on MyApplication: true here, false on either
                        // failure branch.
                        MyApplication.isBoRanSuccess = true;
                        break;

                    case 103:
                        Log.i(SdkManager.DaldaRaSdkTag, "初始化失败");
                        Log.i(SdkManager.DaldaRaSdkTag, "当前渠道为：" + SdkManager.getChannel());
                        MyApplication.isBoRanSuccess = false;
                        MrInitFailed();
                        break;

                    default:
                        Log.i(SdkManager.DaldaRaSdkTag, "初始化失败");
                        MyApplication.isBoRanSuccess = false;
                        MrInitFailed();
                        break;

                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
        }
        // Both logout type 215 and account-switch type 216 show a toast and then call recreate.
        // That reloads the game page in JavaScript rather than rebuilding the activity.
        SdkManager.defaultSDK().setOnLogoutListener((type, message) -> {
            switch (type) {
                case 215:
                    Toast.makeText(MainActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                    recreate();
                    break;
                case 216:
                    Toast.makeText(MainActivity.this, "切换账号成功", Toast.LENGTH_SHORT).show();
                    recreate();
                    break;
            }
        });
    }

    //下载游戏资源文件包
    private void downLoadZip(String zipDownUrl) {
        // Builds a LayaZip folder next to the cache directory. For example, a cache dir of
        // "/data/user/0/pkg/cache" gives "/data/user/0/pkg/LayaZip/".
        String zipDir = getCacheDir().getAbsolutePath();
        zipDir = zipDir.substring(0, zipDir.lastIndexOf("/") + 1) + "LayaZip/";
        // The file name is the part after the last slash, so ".../res/game.zip" gives "game.zip".
        // With no slash, lastIndexOf gives -1, and the whole URL is used.
        String fileName = zipDownUrl.substring(zipDownUrl.lastIndexOf("/") + 1);
        final File file = new File(zipDir + fileName);
        // An existing file with the same name is reused directly, with no download.
        if (file.exists()) {
            initWeb(mUserInitRes, file.getAbsolutePath());
            return;
        }
        // If the folder cannot be created, the game starts without a zip. Otherwise the progress
        // bar is reset to zero before the download begins.
        if (FileUtils.createFileDir(zipDir)) {
            gameLoadViewInter.downingZip(0, 0, 0, 0);
            DownLoadGameZip downLoadGameZip = new DownLoadGameZip(zipDir, new DownResultInter() {
                @Override
                public void downFailed(DownResultInter.FailedType type) {
                    // IO and network errors show the loading view's failed state, from which
                    // reloadDown can retry. Other failure types still start the game with the
                    // expected file path.
                    if (type == DownResultInter.FailedType.IO_ERROR || type == FailedType.NETWORK_ERROR) {
                        gameLoadViewInter.downZipFailed();
                    } else {
                        // The result is posted to the main looper because initWeb sets the content
                        // view.
                        new Handler(Looper.getMainLooper()).post(() -> initWeb(mUserInitRes, file.getAbsolutePath()));
                    }
                }

                @Override
                public void downLoadSucceed() {
                    gameLoadViewInter.downZipSucceed();
                    new Handler(Looper.getMainLooper()).post(() -> initWeb(mUserInitRes, file.getAbsolutePath()));
                }

                @Override
                public void downLoadProgress(long downloadSize, long totalSize, int percent, long speed) {
                    gameLoadViewInter.downingZip(percent, downloadSize, totalSize, speed);
                }
            });
            downLoadGameZip.downLoad(zipDownUrl, true);
        } else {
            initWeb(mUserInitRes, "");
        }
    }

    /**
     * 重载游戏
     */
    @Override
    public void recreate() {
        // Overrides the activity's recreate to reload the game page inside the engine. The logout
        // listener relies on this.
        ConchJNI.RunJS("Laya.Browser.window.location.reload()");
    }

    /**
     * 上传游戏时间,开启游戏时间上传任务
     */
    public void startTimer() {
        // Starts SdkManager's game-time task. Each callTask result is shown as a toast with its
        // state and game time.
        SdkManager.defaultSDK().startTimer(new GameTimer() {
            @Override
            public void callTask(int state, int gameTime) {
                Toast.makeText(MainActivity.this, "上传游戏时间成功！" + state + "---" + gameTime, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //获取第三方用户数据
    public ThirdUser getThirdUser() {
        // Reads the "Phone" and "UserId" extras from the launching intent. It returns null if
        // either is missing or empty; otherwise it returns a ThirdUser that holds both values.
        String thirdAccount = getIntent().getStringExtra("Phone");
        String thirdUserId = getIntent().getStringExtra("UserId");
        if (TextUtils.isEmpty(thirdAccount) || TextUtils.isEmpty(thirdUserId)) {
            return null;
        } else {
            return new ThirdUser() {
                @Override
                public String getAccount() {
                    return thirdAccount;
                }

                @Override
                public String getUserId() {
                    return thirdUserId;
                }
            };
        }
    }

    //加载加载游戏的提示窗
    public void closeDialog() {
        // Tells the loading view that the game has loaded.
        gameLoadViewInter.loadGameSucceed();
    }
}

/*
 * Drives the progress screen inside the SDK dialog from SdkManager while game assets download and
 * then load. The public callbacks only pack values into Messages, and the Handler applies them to
 * the ProgressBar and TextViews on the thread that built this object. Download updates use
 * MSG_WHAT_DOWNING. startLoadingGame then starts a MSG_WHAT_LOADING chain that counts itself
 * toward 99%, until loadGameSucceed sends 100 and closes the dialog. A separate MSG_WHAT_POINT
 * tick animates trailing dots, and subclasses supply reloadDown, which runs when the failure
 * message is tapped.
 */
package com.cytania.game.common;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.MRNative.game.R;
import com.daldara.game.sdk.SdkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载游戏基类
 */
public abstract class GameLoadViewImpl implements GameLoadViewInter {

    /**
     * Set by downZipFailed and cleared by startLoadingGame; while true, a tap on the message view
     * calls reloadDown.
     */
    private boolean downStop;

    /**
     * downingZip puts this value in place of a reported 0, so a 0 that arrives after 40% still
     * shows 40%.
     */
    private int lastDownProgress;//上一次的下载进度

    private static final int MSG_WHAT_POINT = 100;
    private static final int MSG_WHAT_DOWNING = 200;
    private static final int MSG_WHAT_LOADING = 300;
    private final ProgressBar progressBar;
    private final TextView tvProgress;
    private final TextView tvTipPoint;
    private final TextView tvTipMessage;
    private final TextView tvTipSpeed;
    /**
     * While false, the dot tick writes an empty string instead of dots, but the tick keeps
     * rescheduling.
     */
    private boolean showPoint = true;
    private static final String[] tipPointArray = new String[]{".", "..", "...", "....", ".....", "......"};
    /**
     * Counts dot ticks; index % 6 picks the string, so index 6 shows a single dot again.
     */
    private int index = 0;

    /**
     * Has no Looper argument, so it binds to the Looper of the constructing thread; that thread
     * must own one, and it must be the one that may touch these views.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // The map carries "progress" and "speed"; 100 and -1 are the markers sent by
            // downZipSucceed and downZipFailed, and any other value is real progress.
            if (what == MSG_WHAT_DOWNING) {
                Map<String, Object> map = (Map<String, Object>) msg.obj;
                int progress = (int) map.get("progress");
                String downSpeed = (String) map.get("speed");
                tvTipMessage.setText("正在下载游戏素材");
                // On the 100 marker only the bar and percentage change, and the speed text keeps
                // its last value.
                if (progress == 100) {
                    tvProgress.setText(progress + "%");
                    progressBar.setProgress(progress);
                } else if (progress == -1) {
                    // On failure the dots stop and the bar keeps its last progress; the retry text
                    // relies on downStop, which downZipFailed set before sending this message.
                    stopBottomPointAnimation();
                    tvTipMessage.setText("游戏素材下载失败，点击重试！！");
                } else {
                    lastDownProgress = progress;
                    progressBar.setProgress(progress);
                    tvProgress.setText(progress + "%");
                    tvTipSpeed.setText(downSpeed);
                }
            } else if (what == MSG_WHAT_POINT) {
                // The tick reschedules itself even while the dots are hidden. Only closeDialog or
                // loadGameSucceed removes the chain. Each startBottomPointAnimation call starts
                // another chain.
                if (showPoint) {
                    tvTipPoint.setText(tipPointArray[index % tipPointArray.length]);
                } else {
                    tvTipPoint.setText("");
                }
                index++;
                handler.sendEmptyMessageDelayed(MSG_WHAT_POINT, 500);
            } else {
                int progress;
                // A message without obj counts as 0.
                if (msg.obj == null) {
                    progress = 0;
                } else {
                    progress = (int) msg.obj;
                }
                tvTipMessage.setText("游戏加载中");
                // Only loadGameSucceed can bring 100 here, because the self-posted steps stop at
                // 99.
                if (progress == 100) {
                    closeDialog();
                } else {
                    tvProgress.setText(progress + "%");
                    progressBar.setProgress(progress);
                    Message message = Message.obtain();
                    message.what = MSG_WHAT_LOADING;
                    // Each 70 ms step adds one, so 0 reaches 99 in about 6.9 s; at 99, ++ gives
                    // 100 and min returns 99, so the chain keeps reposting 99 until it is removed.
                    message.obj = Math.min(99, ++progress);
                    handler.sendMessageDelayed(message, 70);
                }
            }
        }
    };

    /**
     * Removes all three message kinds so that no queued tick overwrites the final 100%, which
     * stays on screen for 300 ms before the dialog is dismissed.
     */
    public void closeDialog() {
        handler.removeMessages(MSG_WHAT_POINT);
        handler.removeMessages(MSG_WHAT_DOWNING);
        handler.removeMessages(MSG_WHAT_LOADING);
        progressBar.setProgress(100);
        tvProgress.setText(100 + "%");
        new Handler().postDelayed(() -> SdkManager.defaultSDK().getSdkDialog().dismiss(), 300);
    }

    /**
     * Finds the views inside the SDK dialog, so the dialog's content must already be set when this
     * runs; the dot animation starts straight away.
     */
    public GameLoadViewImpl() {
        this.progressBar = SdkManager.defaultSDK().getSdkDialog().findViewById(R.id.progress);
        this.tvProgress = SdkManager.defaultSDK().getSdkDialog().findViewById(R.id.tv_process);
        this.tvTipPoint = SdkManager.defaultSDK().getSdkDialog().findViewById(R.id.tip_point);
        this.tvTipMessage = SdkManager.defaultSDK().getSdkDialog().findViewById(R.id.tip_msg);
        this.tvTipSpeed = SdkManager.defaultSDK().getSdkDialog().findViewById(R.id.tip_speed);
        // Taps are ignored unless a download failure has set downStop.
        tvTipMessage.setOnClickListener(view -> {
            if (downStop) {
                reloadDown();
            }
        });
        startBottomPointAnimation();
    }

    @Override
    public void startBottomPointAnimation() {
        showPoint = true;
        handler.sendEmptyMessage(MSG_WHAT_POINT);
    }

    @Override
    public void stopBottomPointAnimation() {
        showPoint = false;
    }


    @Override
    public void downingZip(int progress, long curFileLength, long fileLength, long speed) {
        tvTipSpeed.setVisibility(View.VISIBLE);
        // Turns the dots back on after a failure hid them; the tick chain is still running,
        // because only closeDialog and loadGameSucceed remove it.
        showPoint = true;
        Message message = Message.obtain();
        message.what = MSG_WHAT_DOWNING;
        Map<String, Object> map = new HashMap<>();
        // Integer division turns bytes into KB, e.g. 150000 gives "速度：146KB/S".
        map.put("speed", "速度：" + speed / 1024 + "KB/S");
        if (progress == 0) {
            progress = lastDownProgress;
        }
        // The cap keeps 100 for downZipSucceed, e.g. a reported 100 is shown as 99.
        progress = Math.min(99, progress);
        map.put("progress", progress);
        message.obj = map;
        handler.sendMessage(message);
    }

    @Override
    public void downZipFailed() {
        // Set before the message is sent, so the retry tap works as soon as the failure text
        // appears.
        downStop = true;
        Message message = Message.obtain();
        message.what = MSG_WHAT_DOWNING;
        Map<String, Object> map = new HashMap<>();
        map.put("speed", "");
        map.put("progress", -1);
        message.obj = map;
        handler.sendMessage(message);
    }

    @Override
    public void downZipSucceed() {
        Message message = Message.obtain();
        message.what = MSG_WHAT_DOWNING;
        Map<String, Object> map = new HashMap<>();
        map.put("speed", "");
        map.put("progress", 100);
        message.obj = map;
        handler.sendMessage(message);
    }

    @Override
    public void startLoadingGame() {
        // Hides the speed, stops retry taps and drops queued download messages, so a late download
        // update cannot overwrite the loading text.
        tvTipSpeed.setVisibility(View.GONE);
        showPoint = true;
        downStop = false;
        handler.removeMessages(MSG_WHAT_DOWNING);
        Message message = Message.obtain();
        message.what = MSG_WHAT_LOADING;
        message.obj = 0;
        handler.sendMessage(message);
    }

    @Override
    public void loadGameSucceed() {
        // Removes the dot tick and any queued loading step first, so that no step reposts progress
        // after the 100 message reaches closeDialog.
        handler.removeMessages(MSG_WHAT_POINT);
        handler.removeMessages(MSG_WHAT_LOADING);
        Message message = Message.obtain();
        message.what = MSG_WHAT_LOADING;
        message.obj = 100;
        handler.sendMessage(message);
    }
}

/*
 * Counts seconds on the main thread and calls the subclass's callTask every taskTime counted
 * ticks. A message with what 100 reposts itself each second. onPause and onResume only toggle
 * counting while ticks keep arriving, whereas stop removes the pending tick. cur is never reset,
 * so after stop and start the count resumes from its old value.
 */
package com.daldara.game.sdk.inter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public abstract class GameTimer implements CountDownTimerInter {

    private static String TAG = "GameTimer";

    private int taskTime = 180;
    private boolean stop;
    private int cur = 0;

    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(!stop){
                Log.e(TAG , ""+cur);
                cur ++ ;
                // With taskTime 180, callTask runs at cur 180, 360 and so on. A taskTime of 0
                // would throw ArithmeticException here.
                if(cur % taskTime == 0){
                    callTask(taskTime, cur);
                }
            }
            handler.sendEmptyMessageDelayed(100,1000);
        }
    };


    @Override
    public synchronized void start() {
        Log.e(TAG, "start");
        stop = false;
        handler.removeMessages(100); // one tick chain, however often start() is called
        handler.sendEmptyMessageDelayed(100,1000);
    }


    @Override
    public void onPause() {
        this.stop = true;
        Log.e(TAG, "onPause");
    }

    @Override
    public void onResume() {
        this.stop = false;
        Log.e(TAG, "onResume");
    }

    @Override
    public void stop() {
        stop = true;
        handler.removeMessages(100);
        Log.e(TAG, "stop");
    }

    @Override
    public void setTaskTime(int second) {
        this.taskTime = second;
    }
}

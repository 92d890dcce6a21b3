/*
 * Lifecycle contract for a ticking timer that periodically runs callTask.
 */
package com.daldara.game.sdk.inter;

public interface CountDownTimerInter {
    void start();
    void onPause();
    void onResume();
    void stop();
    void setTaskTime(int second);
    void callTask(int taskTime , int cur);
}

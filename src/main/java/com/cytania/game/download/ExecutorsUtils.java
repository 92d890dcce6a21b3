/*
 * Holds one ThreadPoolExecutor for the whole process, built when getInstance first loads the
 * ExecutorsUtilsInstance holder class. The pool keeps 2 core threads and adds threads up to 10
 * only once 50 tasks are queued; extra idle threads end after 50 s. A task that arrives when the
 * queue is full and all 10 threads are busy is only logged and never runs.
 */
package com.cytania.game.download;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorsUtils {

    private ThreadPoolExecutor threadPoolExecutor;

    private ExecutorsUtils() {
        init();
    }

    private void init() {
        this.threadPoolExecutor = new ThreadPoolExecutor(2, 10, 50, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(50), new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
                Log.e("down", "拒绝了。。。");
            }
        });
    }

    public static ExecutorsUtils getInstance() {
        return ExecutorsUtilsInstance.INSTANCE;
    }

    public static class ExecutorsUtilsInstance {
        private static final ExecutorsUtils INSTANCE = new ExecutorsUtils();
    }

    public ThreadPoolExecutor getThreadPoolExecutor() {
        return threadPoolExecutor;
    }

}

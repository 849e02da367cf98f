/*
 * AsyncTask base whose work runs on one shared, bounded thread pool. On Honeycomb and later,
 * executeCompat sends each task instance to that pool, and the static execute sends plain
 * Runnables to the same pool.
 */
package com.torvizo.wkcast;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class WkAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = (CPU_COUNT + 1);
    private static final int KEEP_ALIVE_SECONDS = 1;
    /**
     * With 4 processors the pool keeps 5 core threads and grows to at most 9, and threads beyond
     * the core exit after 1 idle second.
     */
    private static final int MAX_POOL_SIZE = ((CPU_COUNT * 2) + 1);
    /**
     * Once 128 tasks are queued and all maximum threads are busy, DiscardPolicy drops further work
     * silently, with no exception and no callback.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<>(128);
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // The counter is shared by every thread of the pool, giving the names #1, #2 and so
            // on.
            return new Thread(r, "WkAsyncTask #" + this.threadNumber.getAndIncrement());
        }
    };
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY, new ThreadPoolExecutor.DiscardPolicy());

    public static void execute(Runnable r) {
        THREAD_POOL_EXECUTOR.execute(r);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void executeCompat(Params... params) {
        // Below Honeycomb, plain execute uses the platform's default executor, not this pool.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        } else {
            execute(params);
        }
    }
}
